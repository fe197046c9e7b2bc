/*
 * Carries one hardware-interaction request over the event bus: the type code selects pointer
 * query, command or stop-download, and only the fields that type needs are filled.
 */
package com.sollatix.demo.bluetooth.delegate;

import com.sollatix.demo.bluetooth.delegate.command.Command;

/**
 * 与硬件交互的事件类型
 */
public class ConsumEvent {
    public static final int TYPE_POINTER_QUERY = 0x01;// 查询ecg数据读写指针类型
    public final static int TYPE_COMMAND = 0x02;// 与硬件交互动作命令类型
    public final static int TYPE_STOP_DOWNLOAD = 0x03;// 停止下载ecg数据的事件类型

    public int type;// 操作类型，0x01表示查询读写指针位置，0x02表示与硬件交互动作命令，0x03表示停止下载
    public Command command;

    public boolean downloadProcess;// 表示是否属于ecg数据下载过程中
    public int downloadedAddress;// 表示已经下载的数据的位置

    public ConsumEvent(int type) {
        this.type = type;
    }

    /**
     * For pointer queries and stop-download events; command stays null here.
     */
    public ConsumEvent(int type, boolean downloadProcess, int downloadedAddress) {
        this.type = type;
        this.downloadProcess = downloadProcess;
        this.downloadedAddress = downloadedAddress;
    }
}
