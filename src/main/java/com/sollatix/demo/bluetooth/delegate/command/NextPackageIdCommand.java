/*
 * Tells the device which pointer to use for the next package with byte 0x07 followed by four
 * pointer bytes, as LogDownloadCommand passes them from its reply. Its own reply only ends the
 * chain. A timeout is logged before deferring to the base class.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.log.Logger;

/**
 * 设置下一个压缩包的唯一标识命令
 * 在下载程序拿到可下载地址后，需要通过此这个命令告诉设置后续压缩包下载地址
 */
public class NextPackageIdCommand extends Command {
    /**
     * The array is stored as passed, not copied. getCommand needs at least four bytes here and
     * uses only the first four.
     */
    private byte[] pointer;

    public NextPackageIdCommand(byte[] pointer) {
        this.pointer = pointer;
    }

    @Override
    public byte[] getCommand() {
        byte[] command = new byte[5]; // [0] == 0x07, [1~4] == pointer

        command[0] = 0x07;
        command[1] = pointer[0];
        command[2] = pointer[1];
        command[3] = pointer[2];
        command[4] = pointer[3];

        return command;
    }

    @Override
    public Command nextCommand(int type, byte... values) {
        if (type == commandType()) {
            Logger.d("Command", "[蓝牙指令]nextCommand: " +
                    "压缩包位置请求完毕...");
            return null;
        }

        return null;
    }

    @Override
    public Command getTimeOutCommand(int type) {
        if (type == commandType()) {
            Logger.v("Command", "[蓝牙指令]设置心电仪下一个包指针超时...");
        }
        return super.getTimeOutCommand(type);
    }


    @Override
    public String description() {
        return "请求下一个压缩包命令[" + toString() + "]";
    }

    @Override
    public int commandType() {
        return CommandType.NEXTPACKAGE_POINTER;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    @Override
    public long timeOut() {
        return 0;
    }
}
