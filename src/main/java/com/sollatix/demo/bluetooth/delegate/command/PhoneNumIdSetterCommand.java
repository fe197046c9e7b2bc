/*
 * Sends the device a phone-number id. The id is zero when the constructor flag is true, otherwise
 * the last four digits from XUser. The value is fixed at construction and packed by getCommand
 * into a three-byte frame; the device's reply is only logged.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

/**
 * 蓝牙指令：设置手机号
 * -- 参数为true时，手机号设置为0
 * -- 参数为false时，手机号设置为实际手机号后四位
 */
public class PhoneNumIdSetterCommand extends Command {

    private long phoneId;

    public PhoneNumIdSetterCommand(final boolean overSpeedOpen) {
        phoneId = overSpeedOpen ? 0 : XUser.getPhoneLast4Nums(AppContext.mAppContext);
    }

    @Override
    public int commandType() {
        return CommandType.SET_PHONENUMID;
    }

    @Override
    public byte[] getCommand() {
        final String phoneIdStr = String.valueOf(phoneId);
        // A length other than four digits is only logged and the frame is still sent. The zero
        // chosen by a true flag always logs this warning, since "0" has one digit.
        if (phoneIdStr.length() != 4) {
            Logger.w("Command", "[蓝牙指令]没有获取到有效phoneId,phoneId = " + phoneId);
        }
        final byte[] pId = new byte[3];
        pId[0] = 0x12;
        // Low byte first: 1234 is 0x04D2, which gives the bytes 0x12, 0xD2, 0x04. Any value up to
        // 9999 fits in these 16 bits; bits above them are dropped.
        pId[1] = (byte) (phoneId & 0xFF);
        pId[2] = (byte) ((phoneId >> 8) & 0xFF);
        return pId;
    }


    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType == commandType()) {
            Logger.d("Command", "[蓝牙指令]手机号id设置成功,id = [" + ECGUtils.reverseByteToLong(values) + "]");
        }
        return null;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    @Override
    public String description() {
        return "设置手机号命令[" + toString() + "]";
    }

}
