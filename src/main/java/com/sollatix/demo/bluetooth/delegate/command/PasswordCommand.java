/*
 * Sends the fixed password bytes from CommandArrays.PASSWORD and, on a matching reply, decides the
 * next connection step. In medical mode the stewarder runs its medical handling and
 * TimeCheckCommand is chained. Otherwise a non-bind connection chains a user or phone ID query,
 * and a bind connection is handed to the stewarder with no command chained. A failed write or a
 * timeout asks the callback to disconnect.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.albetra.bluetooth.library.Constants;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;

/**
 * 蓝牙密码验证命令
 *
 */
public class PasswordCommand extends Command {

    @Override
    public byte[] getCommand() {
        return CommandArrays.PASSWORD;
    }

    @Override
    public Command nextCommand(int type, byte... values) {
        if (type == commandType()) {
            Logger.d("Command", "[蓝牙指令]密码校验成功，" +
                    "isBindConnect = " + AppContext.isBindConnect
                    + ",needCheckDeviceUserId = " + BluetoothForwardService.needCheckDeviceUserId);

            if (AppMode.isMedical()) {
                BluetoothStewarder.handlerMedicalCommand();
                return new TimeCheckCommand();
            } else {
                if (!AppContext.isBindConnect) {
                    // The user ID query is chosen when the service flag asks for it; otherwise the
                    // phone ID is queried.
                    if (BluetoothForwardService.needCheckDeviceUserId) {
                        return new UserIdQueryCommand();
                    } else {
                        return new PhoneIdQueryCommand();
                    }

                } else {
                    //绑定连接逻辑
                    BluetoothStewarder.handleBindConnectCommand();
                }
            }
        }
        return null;
    }

    @Override
    public void subsequent(int type) {
        commandType();
    }

    @Override
    public void writerResponse(int type, int code) {
        if (type != commandType()) {
            return;
        }
        // Any write result for this command other than Constants.REQUEST_SUCCESS asks the callback
        // to drop the Bluetooth link.
        if (code != Constants.REQUEST_SUCCESS) {
            if (mCallback != null)
                mCallback.callback(BluetoothForwardService.DISCONNECT_BLE);
        }
    }

    @Override
    public Command getTimeOutCommand(int type) {
        if (type == commandType()) {
            // A timeout also asks the callback to disconnect, then still returns whatever the base
            // class gives for the timeout.
            Logger.w("Command", "[蓝牙指令]密码校验超时，断开连接...");

            if (mCallback != null)
                mCallback.callback(BluetoothForwardService.DISCONNECT_BLE);
        }
        return super.getTimeOutCommand(type);

    }

    @Override
    public String description() {
        return "密码验证命令[" + toString() + "]";
    }

    @Override
    public int commandType() {
        return CommandType.PASSWORD_VERIFY;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    @Override
    public long timeOut() {
        return 2000;
    }

}
