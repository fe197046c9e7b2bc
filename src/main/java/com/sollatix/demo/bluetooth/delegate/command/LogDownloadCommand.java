/*
 * Sends the log download address range and, once the device answers with its pointers, chains a
 * NextPackageIdCommand. The range starts at the device's log area start address and covers
 * logCount records of LOG_LENGTH (6) bytes each. getCommand re-checks the range against the
 * current start address before encoding it.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;

import java.util.Arrays;

import ndk.ECGUtils;

/**
 * 对设备Log执行下载操作。
 *
 */

public class LogDownloadCommand extends Command {
    private int mStart = 0;
    private int mEnd = 0;
    private int mLogCount = 0;
    private static final int LOG_LENGTH = 6;

    public LogDownloadCommand(int logCount) {
        if (logCount > 0) {
            mLogCount = logCount;
            mStart = XUser.getLocalDevice(AppContext.mAppContext).getLogAreaStartAddress();
            // With start 4096 and logCount 10, mEnd = 4096 + 10*6 = 4156. A non-positive count
            // leaves both addresses at 0.
            mEnd = mStart + mLogCount * LOG_LENGTH;
            Logger.i("Command", "[设备log]LogDownloadCommand，即将开始下载log数据，地址范围为：" + "start=" + mStart + ", mEnd=" + mEnd);
        } else {
            Logger.e("Command", "[设备log]LogDownloadCommand, 当前log条数正整数：" + "logCount=" + logCount);
        }
    }

    @Override
    public byte[] getCommand() {
        if (checkAddressValid()) {
            // The layout is 0x06, then start and end as four bytes each, lowest byte first. A
            // start of 0x1000 encodes as 00 10 00 00.
            byte[] command = new byte[9];
            command[0] = 0x06;

            command[1] = (byte) (mStart & 0xff);
            command[2] = (byte) ((mStart >> 8) & 0xff);
            command[3] = (byte) ((mStart >> 16) & 0xff);
            command[4] = (byte) ((mStart >> 24) & 0xff);

            command[5] = (byte) (mEnd & 0xff);
            command[6] = (byte) ((mEnd >> 8) & 0xff);
            command[7] = (byte) ((mEnd >> 16) & 0xff);
            command[8] = (byte) ((mEnd >> 24) & 0xff);

            return command;
        } else {
            // An invalid range yields an empty array instead of a request.
            return new byte[0];
        }
    }

    @Override
    public Command nextCommand(int type, byte... values) {
        if (type == commandType()) {
            // The reply must be exactly eight bytes: four for the start pointer and four for the
            // end. Any other length ends the chain.
            if (values.length != 8) {
                return null;
            }

            byte[] start = Arrays.copyOf(values, 4);
            byte[] end = Arrays.copyOfRange(values, 4, 8);

            Logger.i("Command", "[设备log]nextCommand: " +
                    "下载固件log范围地址设置完毕，开始请求下一个压缩包地址，downloadPointer_reset：start = " + ECGUtils.reverseByteToInt(start)
                    + ",end = " + ECGUtils.reverseByteToInt(end));
            return new NextPackageIdCommand(start);
        } else {
            return null;
        }
    }

    /**
     * Compares against a freshly read start address, so the check fails if the device's log area
     * start changed after construction. A non-positive count leaves mEnd at 0, which fails the end
     * check for any non-negative start.
     */
    private boolean checkAddressValid() {
        int start = XUser.getLocalDevice(AppContext.mAppContext).getLogAreaStartAddress();

        if (mStart != start) {
            Logger.e("Command", "[设备log]LogDownloadCommand, 起始地址不符合要求：" + "mStart=" + mStart);
            return false;
        }

        if (mEnd <= start) {
            Logger.e("Command", "[设备log]LogDownloadCommand，结束地址不符合要求：" + "mEnd=" + mEnd);
            return false;
        }

        if ((mEnd - mStart) % LOG_LENGTH != 0) {
            Logger.e("Command", "[设备log]LogDownloadCommand，地址差不是" + LOG_LENGTH + "的倍数：" + "mEnd=" + mEnd + " ,mStart=" + mStart);
            return false;
        }

        return true;
    }

    @Override
    public String description() {
        return "下载设备log命令[" + toString() + "]";
    }

    @Override
    public int commandType() {
        return CommandType.LOG_DOWNLOAD;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

}
