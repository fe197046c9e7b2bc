/*
 * Asks the device how many log records it holds, using request 0x04 0x01, and picks the next step
 * from the decoded count. A positive count prepares LogDownloader with the device's log area start
 * address and the count, then chains a LogDownloadCommand for the same count. A zero or negative
 * count, or a failing LogDownloader init, instead switches BLEDownloadCompat into download mode
 * with false, posts ConsumEvent(1, false, -1) and ends the chain.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.ConsumEvent;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.bluetooth.char4.log.LogDownloader;

import ndk.ECGUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 查询设备Log 数量。
 * 并根据返回信息执行下一步操作：1、不存在log，执行历史数据下载命令；2、存在Log，执行log下载命令
 *
 */

public class LogCountQueryCommand extends Command {
    @Override
    public byte[] getCommand() {
        return new byte[]{0x04, 0x01};
    }

    @Override
    public Command nextCommand(int type, byte... values) {
        Logger.i("Command", "[蓝牙指令][设备log]LogCountQueryCommand返回消息：" + "type=" + type + " ,values=" + StringUtils.byteToString(values));

        if (type == commandType()) {
            int logCount = ECGUtils.reverseByteToInt(values);
            Logger.i("Command", "[蓝牙指令][设备log]LogCountQueryCommand查询到现有log数量为：" + logCount);
            if (logCount > 0) {
                int start = XUser.getLocalDevice(AppContext.mAppContext).getLogAreaStartAddress();
                // LogDownloader must be set up before LogDownloadCommand is returned. If init
                // throws, no log download is attempted and the flow takes the same path as the
                // no-log case.
                try {
                    LogDownloader.getInstance().init(start, logCount);
                } catch (Exception e) {
                    Logger.e("Command", "[蓝牙指令][设备log]LogDownloader.getInstance().init() error , excpetion=" + e);
                    BLEDownloadCompat.getInstance().startDownloadMode(false);
                    EventBus.getDefault().post(new ConsumEvent(1, false, -1));
                    return null;
                }
                return new LogDownloadCommand(logCount);
            } else {
                //开启ecg下载数据模式
				Logger.i("Command", "[设备log][ECG数据下载]LogCountQueryCommand根据查询结果，没有log数据需要下载， 开启历史数据下载任务");
                BLEDownloadCompat.getInstance().startDownloadMode(false);
                EventBus.getDefault().post(new ConsumEvent(1, false, -1));
            }
        }
        return null;
    }

    @Override
    public String description() {
        return "查询设备log数量命令[" + toString() + "]";
    }

    @Override
    public int commandType() {
        return CommandType.LOG_COUNT_QUERY;
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }

}
