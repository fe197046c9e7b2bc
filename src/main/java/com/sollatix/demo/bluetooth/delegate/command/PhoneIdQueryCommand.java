/*
 * Queries the ECG device for the phone identifier it has stored, and uses the reply to choose the
 * next step of the connection handshake. nextCommand compares the reply with the identifier cached
 * by SpCacheManager. A match moves on to TimeCheckCommand. A mismatch goes through
 * differentUniquePhoneId, which returns either a PhoneIdWriterCommand to overwrite the device's
 * value or null. A timeout takes the same mismatch path but falls back to TimeCheckCommand instead
 * of null, while a failed GATT write, or subsequent for this command type, asks the callback to
 * disconnect.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import android.bluetooth.BluetoothGatt;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.log.Logger;

/**
 * 蓝牙指令：手机标识查询
 */
public class PhoneIdQueryCommand extends Command {

    @Override
    public byte[] getCommand() {
        // A single opcode byte 0x0C with no payload; the body of the device's reply is the stored
        // identifier.
        return new byte[]{0x0C};
    }

    @Override
    public int commandType() {
        return CommandType.PHONEID_QUERY;
    }

    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType == commandType()) {
            Logger.d("Command", "[蓝牙指令]手机标识查到,开始验证手机标识....");
            if (validateUniquePhoneid(values)) {
                Logger.d("Command", "[蓝牙指令]手机标识验证通过，开始校验时间....");
                return new TimeCheckCommand();
            } else {
                Logger.w("Command", "[蓝牙指令]手机标识验证未通过，检查是否写入手机标识....");
                return differentUniquePhoneId();
            }
        }
        return null;
    }

    @Override
    public void subsequent(int commandType) {
        if (commandType == commandType()) {
            if (mCallback != null) mCallback.callback(BluetoothForwardService.DISCONNECT_BLE);
        }
    }

    @Override
    public void writerResponse(final int commandType, final int resultCode) {
        if (commandType != commandType()) return;
        // A GATT status other than GATT_SUCCESS means the query was not written, so the link is
        // dropped through DISCONNECT_BLE instead of waiting for a reply.
        if (resultCode != BluetoothGatt.GATT_SUCCESS) {
            if (mCallback != null) mCallback.callback(BluetoothForwardService.DISCONNECT_BLE);
        }
    }

    @Override
    public Command getTimeOutCommand(final int commandType) {
        if (commandType != commandType()) return null;
        Logger.w("Command", "------>: 手机标识查询超时...");
        final Command command = differentUniquePhoneId();
        // On timeout a null from differentUniquePhoneId is replaced by TimeCheckCommand, so the
        // handshake goes on even when the app would not rewrite the identifier.
        return command == null ? new TimeCheckCommand() : command;
    }

    @Override
    public String description() {
        return "手机ID查询命令[" + toString() + "]";
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    /**
     * 验证手机标识
     *
     * @param values 蓝牙服务返回的手机标识
     * @return true校验通过
     */
    private boolean validateUniquePhoneid(final byte[] values) {
        // Both sides are turned into Strings with the platform default charset, so the check is
        // plain text equality of the cached bytes and the reply bytes.
        final String localPhoneid = new String(SpCacheManager.getPhoneIDCode(AppContext.mAppContext));
        final String bakPhoneid = new String(values);
        Logger.d("Command", "validateUniquePhoneid: phoneId = " + localPhoneid + ",bodyId = " + bakPhoneid);
        if (localPhoneid.equals(bakPhoneid)) {
            return true;
        }
        return false;
    }

    /**
     * 非自动登录且应用不在前台时返回null，
     * 否则清除自动登录标记并写入手机标识
     */
    private Command differentUniquePhoneId() {
        // Null is returned only when auto-login is off and the app is in the background. Otherwise
        // isAutoLogin is cleared first, so a later mismatch in the same session while in the
        // background returns null.
        if (!AppContext.isAutoLogin && !AppContext.mAppContext.isAppForeground()) {
            Logger.w("Command", "differentUniquePhoneId: 当前手机型号不是最后一次登录账号，与心电仪的连接自动断开.");
        } else {
            AppContext.isAutoLogin = false;
            return new PhoneIdWriterCommand();
        }
        return null;
    }
}
