/*
 * Switches the ECG device into real-time transmission, and through subsequent signals
 * REALTIME_MODE to the callback. One shared instance comes from getInstance. nextCommand only logs
 * and never chains another command. resendTimes returns 2 and getPriority returns 100.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.utils.log.Logger;

/**
 * 蓝牙指令：设置实时数据传输模式
 */
public class RealTimeModeCommand extends Command {

    @Override
    public byte[] getCommand() {
        // The second byte 0x02 selects real-time mode; RealtimeCloseCommand sends 0x01 0x01 to
        // return to storage mode.
        return new byte[]{0x01, 0x02};
    }

    @Override
    public int commandType() {
        return CommandType.REALTIME_MODE;
    }

    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType() == commandType) {
            Logger.d("Command", "[蓝牙指令]蓝牙心电仪处于实时传输数据模式...");
        }
        return null;
    }

    @Override
    public void subsequent(final int commandType) {
        if (commandType == commandType()) {
            // The callback gets REALTIME_MODE only when the finished command type is this
            // command's own.
            if (mCallback != null) mCallback.callback(BluetoothForwardService.REALTIME_MODE);
        }
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }

    @Override
    public String description() {
        return "设置实时模式命令[" + toString() + "]";
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public int resendTimes() {
        return 2;
    }

    @Override
    public Command getTimeOutCommand(final int commandType) {
        if (commandType == commandType()) {
            Logger.w("Command", "[蓝牙指令]实时模式指令发送超时...");
        }
        return super.getTimeOutCommand(commandType);
    }

    // ---------------------------------------- 单例 ----------------------------------------
    private static volatile Command command;

    /**
     * Double-checked locking: the volatile field makes a thread that sees it non-null also see a
     * fully built instance, and the lock keeps two threads from each creating one.
     */
    public static Command getInstance() {
        if (command == null) {
            synchronized (RealTimeModeCommand.class) {
                if (command == null) {
                    command = new RealTimeModeCommand();
                }
            }
        }
        return command;
    }
}
