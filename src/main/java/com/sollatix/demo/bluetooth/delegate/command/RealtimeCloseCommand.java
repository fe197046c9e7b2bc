/*
 * Sends 0x01 0x01 to take the ECG device out of real-time mode and back to flash storage mode, the
 * counterpart of RealTimeModeCommand. Instances come from a lazily created singleton. nextCommand
 * only logs, including ignoreResult, and returns null. Timeouts are logged and then passed to
 * Command's default handling.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.log.Logger;

/**
 * 蓝牙指令：关闭实时模式
 * 指令效果：退到flash存储模式
 */
public class RealtimeCloseCommand extends Command {
    /**
     * Set through setIgnoreResult; within this class its value is only written to the log.
     */
    private boolean ignoreResult = false;

    @Override
    public byte[] getCommand() {
        return new byte[]{0x01, 0x01};
    }

    @Override
    public int commandType() {
        return CommandType.STORAGE_MODE;
    }

    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType == commandType()) {
            Logger.v("Command", "[蓝牙指令]nextCommand: 蓝牙心电仪处于存储下载数据模式，开始查询写指针位置,ignoreResult = " + ignoreResult);
        }
        return null;
    }

    @Override
    public void subsequent(final int commandType) {
        if (commandType == commandType()) {
            if (mCallback != null) {
            }
        }
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }

    @Override
    public String description() {
        return "关闭实时模式命令[" + toString() + "]";
    }

    @Override
    public Command getTimeOutCommand(final int commandType) {
        if (commandType == commandType()) {
            Logger.w("Command", "[蓝牙指令]设置心电仪未存储模式超时...");
        }
        return super.getTimeOutCommand(commandType);
    }

    @Override
    public int getPriority() {
        return 100;
    }

    // ---------------------------------------- 单例 ----------------------------------------
    private static volatile Command command;

    /**
     * The same double-checked locking as RealTimeModeCommand, using this class's own lock and
     * field.
     */
    public static Command getInstance() {
        if (command == null) {
            synchronized (RealtimeCloseCommand.class) {
                if (command == null) {
                    command = new RealtimeCloseCommand();
                }
            }
        }
        return command;
    }

    /**
     * Returns the static singleton field rather than this. After getInstance() the two are the
     * same object, so the call can be chained there.
     */
    public Command setIgnoreResult(final boolean ignoreResult) {
        this.ignoreResult = ignoreResult;
        return command;
    }
}
