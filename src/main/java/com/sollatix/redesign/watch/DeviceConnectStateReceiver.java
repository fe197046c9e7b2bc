/*
 * Reacts to device connect-state broadcasts by showing or hiding the connection-error dialog and
 * keeping a persisted count of unexpected disconnects. Nothing happens when no activity is shown
 * or when the shown one is BluetoothScanedActivity. A connect, or a user-initiated disconnect
 * (code 1), resets the count and hides the dialog. A code 0 disconnect after connecting a scanned
 * device raises the count and shows the dialog.
 */
package com.sollatix.redesign.watch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.ui.activity.bluetoothselection.BluetoothScanedActivity;

/**
 * 设备连接状态改变广播的接收者
 */
public class DeviceConnectStateReceiver extends BroadcastReceiver{
    public static final String DEVICE_CONNECT_STATE_ACTION = "com.sollatix.device.connect_state.action";
    public static final String CONNECT = "isConnect";//连接状态
    public static final String DISCONNECT_CODE = "disconnect_code";//主动断开连接的码
    public static final String IS_CONNECTED_AFTER_SCANED = "isConnectAfterScaned";//蓝牙是否在连上扫描的设备后断开

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity mainActiviy = AppContext.mAppContext.getShowActivity();
        if (mainActiviy != null && !(mainActiviy instanceof BluetoothScanedActivity)) {
            boolean isConnect = intent.getBooleanExtra(CONNECT, false);
            if (isConnect) {
                //设备连接成功
                SpCacheManager.setShowDeviceConnectErrTipCount(context, 0);
                AppContext.mAppContext.showDialogForConnectErr(false);
            } else {
                //设备连接断开
                int disconnectCode = intent.getIntExtra(DISCONNECT_CODE, -1);//断开的码
                boolean isConnectedAfterScanned = intent.getBooleanExtra(IS_CONNECTED_AFTER_SCANED, true);//是否在连接扫描到的设备后断开
                if (disconnectCode == 0) {
                    //用户没有主动断开设备
                    //只有在连接扫描到的设备后断开时才计数并提示
                    if (isConnectedAfterScanned) {
                        int oldTime = SpCacheManager.getShowDeviceConnectErrTipCount(context);
                        oldTime += 1;

                        //计数满5次时上报
                        if (oldTime == 5) {
                            BleConnectStateWatcher.report("", null);
                        }

                        SpCacheManager.setShowDeviceConnectErrTipCount(context, oldTime);
                        AppContext.mAppContext.showDialogForConnectErr(true);
                    }
                } else if (disconnectCode == 1) {
                    //用户主动断开设备
                    SpCacheManager.setShowDeviceConnectErrTipCount(context, 0);
                    AppContext.mAppContext.showDialogForConnectErr(false);
                }
            }
        }
    }

}
