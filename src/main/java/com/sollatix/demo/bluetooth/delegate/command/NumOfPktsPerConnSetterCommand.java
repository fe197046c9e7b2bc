/*
 * Sets how many packets the device sends per connection with the two-byte command 0x0D followed by
 * the count. The reply's first byte is decoded and logged against the requested count, and no
 * command follows.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

import java.util.Arrays;

import ndk.ECGUtils;

/**
 * 设置设备每次连接收发包的数量
 *
 */
public class NumOfPktsPerConnSetterCommand extends Command {

    public int mPktsNumPerConn = 8; //初始数据包数量 8

    public NumOfPktsPerConnSetterCommand(int pktsNumPerConn) {
        // Only 2 through 14 are accepted, and any other value keeps the default 8. Requesting 20,
        // for example, sends 8.
        if(pktsNumPerConn > 1 && pktsNumPerConn < 15){
            this.mPktsNumPerConn = pktsNumPerConn;
        }
    }

    @Override
    public byte[] getCommand() {
        byte cmdBuff[] = new byte[2];
        int int_to_nums = ECGUtils.reverseIntToByte(mPktsNumPerConn, 1)[0];
        int cmdIndex = 0; //数据索引
        cmdBuff[cmdIndex++] = 0x0D;
        cmdBuff[cmdIndex++] = (byte)int_to_nums;

        return cmdBuff;
    }

    @Override
    public Command nextCommand(int type, byte... values) {
        if (type == commandType()) {
            // An empty reply still gives a one-byte array, because Arrays.copyOfRange pads past
            // the end with zero.
            byte valBuff[] = Arrays.copyOfRange(values,0,1);
            int num = ECGUtils.reverseByteToInt(valBuff);
            Logger.v("Command", "[蓝牙指令]values.length=" + values.length);
            Logger.v("Command", "[蓝牙指令]values=" + StringUtils.byteToString(values));
            Logger.d("Command", "[蓝牙指令]" + "设置包数为结果：" + "预期包数=" + mPktsNumPerConn + " ,实际包数=" + num);
        }

        return null;
    }

    @Override
    public String description() {
        return "设置每次连接包数命令[" + toString() + "]";
    }

    @Override
    public int commandType() {
        return CommandType.SET_PKTS_PER_CONN;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }
}
