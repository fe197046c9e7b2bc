/*
 * Queries the user id stored on the device and compares it with the logged-in user. A match, or
 * having no logged-in user, makes nextCommand chain a PhoneIdQueryCommand. A mismatch ends the
 * chain, and subsequent then reports USERID_INVALID through the callback, so subsequent depends on
 * the flag that nextCommand sets.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

/**
 * 蓝牙心电仪用户id查询指令
 */
public class UserIdQueryCommand extends Command {

    /**
     * Starts true, so only an actual mismatch marks the id invalid.
     */
    private boolean isUserIdValid = true;

    @Override
    public int commandType() {
        return CommandType.QUERY_USERID;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{17, 1};
    }

    @Override
    public Command nextCommand(int type, byte... value) {
        if (type == commandType()) {
            long id = ECGUtils.reverseByteToLong(value);
            long loginedUserId = XUser.getUserId(AppContext.mAppContext);
            Logger.d("Command", "[蓝牙指令]UserIdQueryCommand—nextCommand: 用户id查询成功，id = " + id + ",loginedUserId = " + loginedUserId);
            // When XUser returns -1 the flag is left unchanged. For example, device id 42 with
            // logged-in id 42 is valid, while 43 is invalid.
            if (loginedUserId != -1) {
                isUserIdValid = (id == loginedUserId);
            }
            if (isUserIdValid) {
                return new PhoneIdQueryCommand();
            }
        }
        return null;
    }

    @Override
    public void subsequent(int type) {
        if (type != commandType()) {
            return;
        }
        // Reports only an invalid id, and only when a callback is set.
        if (!isUserIdValid && null != mCallback) {
            mCallback.callback(BluetoothForwardService.USERID_INVALID);
        }
    }

    @Override
    public String description() {
        return "账号ID查询命令[" + toString() + "]";
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

}
