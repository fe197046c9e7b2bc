/*
 * Sends the MAC address query 0x14 0x01. nextCommand ignores every reply and returns null, so this
 * command never chains another one.
 */
package com.sollatix.demo.bluetooth.delegate.command;

/**
 * 查询蓝牙MAC地址
 */

public class MacQueryCommand extends Command {

    @Override
    public byte[] getCommand() {
        return new byte[]{0x14,0x01};
    }

    @Override
    public String description() {
        return "查询设备mac地址命令[" + toString() + "]";
    }

    @Override
    public int commandType() {
        return CommandType.QUERY_MACADDRESS;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    @Override
    public Command nextCommand(int type, byte... values) {
        return null;
    }

}
