/*
 * Sends a single fixed byte typed UPGRADE_DEVICE with priority 200, a larger value than the 100
 * used by the mode commands. nextCommand logs on any response, whatever its type, and always
 * returns null.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.log.Logger;

/*
 * 固件升级命令
 */
public class UpgradeCommand extends Command {

    @Override
    public int commandType() {
        return CommandType.UPGRADE_DEVICE;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{-22};
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    @Override
    public Command nextCommand(int type, byte... value) {
        Logger.d("Command", "[蓝牙指令][UpgradeCommand] nextCommand");
        return null;
    }

    @Override
    public String description() {
        return "固件升级命令[" + toString() + "]";
    }

    @Override
    public int getPriority() {
        return 200;
    }
}
