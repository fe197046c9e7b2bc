/*
 * Builds the two-byte query for the device's write pointer and picks the command that follows from
 * the pointer in the reply. While start is NEED_QUERY_READPOINTER it passes the write pointer on
 * to ReadPointerCommand. Otherwise it checks the span between the two pointers against
 * DOWNLOAD_LEN and may start a DownloadedPointerCommand.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

/**
 * 查询写指针位置指令
 * Command byte[] command = new byte[]{5, 1};
 */
public class WriterPointerCommand extends Command {

    /**
     * 为 -1 时需要先查询读指针位置，否则与写指针位置一起判断下载范围
     */
    public int start;

    /**
     * Range threshold: 1024 * 30 = 30720.
     */
    public static final int DOWNLOAD_LEN = 1024 * 30;

    public static final int NEED_QUERY_READPOINTER = -1;

    private boolean isDownloadProcess = false;

    /**
     * start always begins as NEED_QUERY_READPOINTER here, so the first reply leads to the
     * read-pointer query unless start is assigned afterwards.
     */
    public WriterPointerCommand(boolean isDownloadProcess, int start) {
        this.isDownloadProcess = isDownloadProcess;
        this.start = NEED_QUERY_READPOINTER;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x05, 0x01};
    }

    @Override
    public Command nextCommand(int commandType, byte... valueBody) {
        if (commandType == commandType()) {
            int end = ECGUtils.reverseByteToInt(valueBody);
            if (start == NEED_QUERY_READPOINTER) {
                Logger.d("Command", "[ECG数据下载]WriterPointerCommand_nextCommand: 写指针位置查询完毕，" + "end = [" + end + "] 开始查询读指针位置...");
                return new ReadPointerCommand(end, isDownloadProcess);
            }
            Logger.d("Command", "[ECG数据下载]WriterPointerCommand_nextCommand: 写指针位置查询完毕，开始判断范围大小," + "start = " + start + ",end = " + end + ",end - start = " + (end - start));
            // A span above 30720 or below zero starts the download. For example, start 1000 and
            // end 40000 give 39000 and a DownloadedPointerCommand. End 2000 gives 1000 and null,
            // and the caller then runs subsequent() instead.
            if (end - start > DOWNLOAD_LEN || end - start < 0) {
                return new DownloadedPointerCommand(start, end, isDownloadProcess);
            }
        }
        return null;
    }

    @Override
    public Command getTimeOutCommand(int commandType) {
        if (commandType == commandType()) {
            Logger.w("Command", "[蓝牙指令]查询写指针位置超时...");
            // POINTER_ERROR is reported only during the download process; the follow-up command
            // still comes from the base class.
            if (mCallback != null && isDownloadProcess) {
                mCallback.callback(BluetoothForwardService.POINTER_ERROR);
            }
        }
        return super.getTimeOutCommand(commandType);
    }

    @Override
    public String description() {
        return "查询写指针位置命令[" + toString() + "]";
    }

    @Override
    public int commandType() {
        return CommandType.QUERY_WRITER_POINTER;
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }
}
