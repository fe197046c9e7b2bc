/*
 * Reconciles the locally stored bound device with the server's binding record for the logged-in
 * user, then opens a screen. It calls the user-info API asynchronously, and all work happens in
 * the callbacks. A matching server record replaces a differing local device, and the old
 * connection, message channel and firmware caches are torn down. With no matching record the local
 * binding is removed and device selection opens. With a matching record, or on a request error,
 * the peripheral screen opens.
 */
package com.sollatix.demo.utils;

import android.content.Context;
import android.widget.Toast;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.entity.UserMachs;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.obdero.custom.utils.ToastUtils;

import java.util.List;

public class DeviceBindCheck {
    private static final String TAG = "DeviceBindCheck";

    /**
     *
     * @param context  UI上下文
     * @param bleDevice   本地存储的设备
     */
    public static void check(final Context context, final BleDevice bleDevice) {
        // Returns at once; the outcome and navigation happen later in onSuccess or onException.
        RetrofitManger.userInfo(new HttpObserver<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity t) {
                Logger.d(TAG, "DeviceBindCheck.onSuccess()called: \n" + t.toString());
                List<UserMachs> userMachs = t.getUserMachs();
                User user = XUser.getLocalUser(context);
                // With no local user, only a toast is shown and no screen is opened.
                if (user == null) {
                    ToastUtils.makeText(context, StringUtils.getString(R.string
                            .account_expired_reLogin), 0).show();
                    return;
                }
                // No server records at all is handled like having no record for this user: unbind
                // locally and go to device selection.
                if (userMachs == null || userMachs.size() == 0) {
                    if (bleDevice != null) {
                        ToastUtils.makeText(context, bleDevice.getSn() + StringUtils.getString(R.string.unBinded_reBind), Toast.LENGTH_SHORT).show();
                        BLEDownloadCompat.getInstance().unbindBleDevice();
                        XUser.unBindLocalDevice(context);
                    }
                    UIHelper.startBluetoothSelectionActivity(context);
                    return;
                }
                long userId = user.getUserId();
                boolean flag = false;
                String serverMachSn = null;
                boolean serverMachSnIsSame = false;
                for (UserMachs machs : userMachs) {
                    // The first record whose user id matches the local user wins; later records
                    // are ignored because of the break.
                    if (machs.getUserId() == userId) {
                        flag = true;
                        serverMachSn = machs.getMachSn();
                        serverMachSnIsSame = bleDevice!= null && bleDevice.getSn().equals(serverMachSn);
                        //同步服务器记录设备到本地
                        if (!serverMachSnIsSame){
                            BleDevice device = new BleDevice();
                            device.setSn(machs.getMachSn());
                            device.setMacAddress(machs.getMachMac());
                            device.setUserId(machs.getUserId());
                            XUser.setLocalDevice(context, device);

                        }
                        break;
                    }
                }
                if (flag) {
                    // bleDevice still holds the previous device here, so the cache key removed
                    // below is built from the old serial, not the newly synced one.
                    if (!serverMachSnIsSame){
                        ToastUtils.makeText(context, StringUtils.getString(R.string.sync_to_latest_bind_device) + serverMachSn, Toast.LENGTH_SHORT).show();

                        //sn变化则断开连接
                        ServiceUtils.disConnectPeripheral(AppContext.mAppContext);
                        // Resets the stored connect-error tip count to 0 for the newly synced
                        // device.
                        SpCacheManager.setShowDeviceConnectErrTipCount(AppContext.mAppContext,0);
                        //sn变化则断开消息通道链接
                        MqttChannelCompat.closeMqttChannel(AppContext.mAppContext, 4, null);

                        if (bleDevice != null){
                            //1.清空固件升级文件缓存
                            BLEDownloadCompat.getInstance().unbindBleDevice();
                            //2.清除后台固件版本跟踪
                            SpCacheManager.removeKey(context,"medical_"+bleDevice.getSn());
                        }
                    }
                    // Reached both when the serial already matched and after syncing to the
                    // server's device.
                    UIHelper.startMyPeripheralActivity(context);
                } else {
                    // The user has records on the server, but none match this user id, so the
                    // local binding is dropped.
                    if (bleDevice != null) {
                        ToastUtils.makeText(context, bleDevice.getSn() + StringUtils.getString(R.string.unBinded_reBind), Toast.LENGTH_SHORT).show();
                        BLEDownloadCompat.getInstance().unbindBleDevice();
                        XUser.unBindLocalDevice(context);
                    }
                    UIHelper.startBluetoothSelectionActivity(context);
                }
            }

            @Override
            public boolean onException(Throwable throwable) {
                Logger.e(TAG, "DeviceBindCheck.onException()called:", throwable);
                // On a request failure local state is left unchanged and the peripheral screen
                // still opens; true is returned to the observer.
                UIHelper.startMyPeripheralActivity(context);
                return true;
            }
        });

    }
}
