/*
 * Sends a fixed two-byte payload as a lazily created, shared command whose type is REALTIME_MODE.
 * It chains no follow-up command and fires no callback. It only logs when a response or a timeout
 * of its own type arrives, and it runs at priority 100 with two resends.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.log.Logger;

public class RealtimeOpenCommand extends Command {

    private static Command command;

    /**
     * Builds the single instance on the first call; the second null check inside the class lock
     * makes two threads racing that first call end up with one object.
     */
    public static Command getInstance() {
        if (null == command) {
            synchronized (RealtimeOpenCommand.class) {
                if (null == command)
                    command = new RealtimeOpenCommand();
            }
        }
        return command;
    }

    @Override
    public int commandType() {
        return CommandType.REALTIME_MODE;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{1, 2};
    }

    @Override
    public Command nextCommand(int type, byte... value) {
        if (commandType() == type) {
            Logger.d("Command", "[蓝牙指令]蓝牙心电仪处于实时传输数据模式...");
        }
        // Always returns null, so no further command follows this one.
        return null;
    }

    @Override
    public void subsequent(int type) {
        // 实时模式设置完成后不回调
    }


    @Override
    public Command getTimeOutCommand(int type) {
        if(type == commandType())
            Logger.w("Command","[蓝牙指令]实时模式指令发送超时...");
        // After logging, the timeout decision is left to the base class.
        return super.getTimeOutCommand(type);
    }

    @Override
    public String description() {
        return "设置实时模式命令[" + toString() + "]";
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public int resendTimes() {
        return 2;
    }
}
