/*
 * Writes a fixed two-byte payload of type STORAGE_MODE as a lazily created, shared command. When
 * its own type completes, subsequent reports STORAGE_MODE through the callback unless ignoreResult
 * is set, while nextCommand only logs and returns null. Because every getInstance caller gets the
 * same object, ignoreResult keeps its last value across sends until it is set again.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.utils.log.Logger;

/**
 * 蓝牙心电仪关闭实时模式 开启存储模式命令
 */
public class StorageModeCommand extends Command {

    private static Command command;
    /**
     * Lives on the shared instance, so a value set for one send also applies to later sends.
     */
    private boolean ignoreResult = false;

    public static Command getInstance() {
        if (null == command) {
            synchronized (StorageModeCommand.class) {
                if (null == command)
                    command = new StorageModeCommand();
            }
        }
        return command;
    }

    /**
     * Sets the flag on this object but returns the static instance; called on the object from
     * getInstance, these are the same.
     */
    public Command setIgnoreResult(boolean ignoreResult) {
        this.ignoreResult = ignoreResult;
        return command;
    }

    @Override
    public int commandType() {
        return CommandType.STORAGE_MODE;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{1, 1};
    }

    @Override
    public void subsequent(int type) {
        // Completions of other command types are ignored.
        if (type != commandType()) {
            return;
        }
        // The callback fires only when one is set and the result is not ignored.
        if (null != mCallback&&!ignoreResult) {
            mCallback.callback(BluetoothForwardService.STORAGE_MODE);
        }
    }

    @Override
    public Command nextCommand(int type, byte... value) {
        if (type == commandType()) {
            Logger.v("Command", "[蓝牙指令]nextCommand: 蓝牙心电仪处于存储下载数据模式，开始查询写指针位置,ignoreResult = "+ignoreResult);
        }
        return null;
    }

    @Override
    public Command getTimeOutCommand(int type) {
        if (type == commandType()) {
            Logger.w("Command", "[蓝牙指令]设置心电仪未存储模式超时...");
        }
        return super.getTimeOutCommand(type);
    }

    @Override
    public String description() {
        return "关闭实时模式命令[" + toString() + "]";
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }
}
