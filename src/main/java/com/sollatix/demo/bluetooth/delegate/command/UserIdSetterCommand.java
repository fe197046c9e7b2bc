/*
 * Writes either zero or the logged-in user id to the device. After the device responds, it chains
 * a PhoneNumIdSetterCommand that receives the same zero flag.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

public class UserIdSetterCommand extends Command {

    private boolean zero;
    private long userId;

    public UserIdSetterCommand(boolean zero) {
        this.zero = zero;
        // The id is read once, at construction.
        userId = zero ? 0 : XUser.getUserId(AppContext.mAppContext);
    }

    @Override
    public int commandType() {
        return CommandType.SET_USERID;
    }


    @Override
    public byte[] getCommand() {
        // A -1 from XUser is replaced by 0 before encoding, and the field keeps 0 for later calls.
        if (userId == -1) {
            Logger.w("Command", "[蓝牙指令]没有获取到有效userId,userId == -1");
            userId = 0;
        }
        // Leading byte 16, then the low 32 bits of the id in little-endian order. For example,
        // userId 258 encodes as {16, 2, 1, 0, 0}.
        return new byte[]{16, (byte) (userId & 0xff), (byte) (userId >> 8 & 0xff),
                (byte) (userId >> 16 & 0xff), (byte) (userId >> 24 & 0xff)};
    }

    @Override
    public Command nextCommand(int type, byte... value) {
        if (type == commandType()) {
            Logger.d("Command", "[蓝牙指令]nextCommand: 用户id设置成功,id = [" + ECGUtils.reverseByteToLong(value) + "],zero = " + zero);
            return new PhoneNumIdSetterCommand(zero);
        }
        return null;
    }


    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    @Override
    public String description() {
        return "账户ID写入命令[" + toString() + "]";
    }
}
