package com.sollatix.redesign.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.xlog.Log;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.obdero.extern.network.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 监听蓝牙连接状态。若某种状态连续出现5次，则上传至bugly
 */
public class BleConnectStateWatcher {
    private static final String TAG = "BleConnectStateWatcher";
    /**
     * Keyed by status and state, e.g. "zxyl_133-0". Each value is {upload state, count}; the state
     * is 0 for none, 1 for uploaded and 2 while a ping is pending.
     */
    private static final Map<String, int[]> countMap = new HashMap<>();

    public static void onWatch(int status, int newState) {
        // A successful connect resets every counter and uploaded flag.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            countMap.clear();//连接上的标识
        } else {
            final String key = "zxyl" + "_" + status + "-" + newState;
            int[] temp = countMap.get(key);
            if (temp == null) {
                temp = new int[2];//[0]=0为未上传;1为已上传;[1]为计数器
                countMap.put(key, temp);
            }
            // Once a report has gone out, this combination is not counted again until the next
            // successful connect.
            if (temp[0] == 1) return;
            temp[1]++;

            // From the 5th time on, each further event with no ping pending tries to report again
            // until one report succeeds.
            if (temp[1] >= 5 && temp[0] == 0) {
                temp[0] = 2;
                final String msg = "[" + status + "," + newState + "]\n";
                report(msg, temp);
            }
        }
    }

    /*
    上报
     */
    public static void report(final String msg, final int[] temp) {
        // Reports only when the ping succeeds. Otherwise nothing is sent, the flag goes back to 0
        // and the next event retries. A null temp sends the report but marks nothing.
        NetworkUtil.isNetworkAvailable(AppContext.mAppContext, "server.example", new NetworkUtil.PingCallback() {
            @Override
            public void onPingCallback(boolean isOK) {
                if (isOK) {
                    //有网络时才上报
                    String postMsg = BLEProcessHelper.getAccountInfo() + "该设备蓝牙连接性能不佳：\n" + msg + "\n";
                    // BATTERY_PROPERTY_CAPACITY exists only from API 21.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BatteryManager mBatteryManager = (BatteryManager) AppContext.mAppContext.getSystemService(Context.BATTERY_SERVICE);
                        int mPowerTemp = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        postMsg += ("phoneBattery:[" + mPowerTemp + "]");
                    }
                    postMsg += Log.getSysInfo();
                    Logger.d(TAG, "[蓝牙连接流程]上报连接不上的设备信息：" + postMsg);
                    CrashReport.postCatchedException(new BleConnectException(postMsg));//上报至bugly
                    if (temp != null && temp.length > 0) {
                        temp[0] = 1;
                    }
                } else if (temp != null && temp.length > 0) {
                    temp[0] = 0;
                }
            }
        });
    }


    private static class BleConnectException extends Exception {
        BleConnectException(String msg) {
            super(msg);
        }
    }
}
