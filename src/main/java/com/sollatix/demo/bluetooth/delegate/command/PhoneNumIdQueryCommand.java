/*
 * Asks the ECG device for the phone-number id it holds and only logs the decoded value.
 * nextCommand always returns null, so this query ends its chain.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

/**
 * 蓝牙指令：查询设备手机号
 */
public class PhoneNumIdQueryCommand extends Command {

    @Override
    public byte[] getCommand() {
        return new byte[]{0x13, 0x01};
    }

    @Override
    public int commandType() {
        return CommandType.QUERY_PHONENUMID;
    }

    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType == commandType()) {
            // ECGUtils.reverseByteToLong turns the reply bytes into a long, the same decoding
            // PhoneNumIdSetterCommand uses to log its acknowledgement.
            final long id = ECGUtils.reverseByteToLong(values);
            Logger.v("Command", "nextCommand: 手机id查询成功，id = [" + id + "]");
        }
        return null;
    }

    @Override
    public String description() {
        return "查询设备手机号命令[" + toString() + "]";
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }
}
