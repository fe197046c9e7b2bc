/*
 * Switches the offline watchers when the network changes. When a Wi-Fi or mobile network is
 * connected and available, it uploads local records, stops the un-uploaded-file and data-state
 * watchers, and uploads logs. When the network is not connected or not available, it starts those
 * two watchers. Storage permissions gate only the record upload and the file watcher; the data
 * watcher starts and stops regardless.
 */
package com.sollatix.redesign.watch;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.partfun.ECGPartDataUploadManager;

/**
 * 网络状态监听
 *  首次收到的广播会被忽略，所以需要isReceiverUseful
 *      监听到断网时开启未上传文件个数监听和数据状态监听
 *      监听到连网时扫描本地记录进行上传，并停止上述监听
 */

public class NetworkStateListener extends BroadcastReceiver {
    private static final String TAG = "NetworkStateListener";

    /**
     * Kept per receiver instance: the first broadcast it gets only flips this flag and is
     * otherwise ignored.
     */
    private boolean isReceiverUseful = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isReceiverUseful) {//开启app时也会运行网络状态监听广播
            isReceiverUseful = true;
            return;
        }
        boolean permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (mNetworkInfo != null) {
                if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED && mNetworkInfo.isAvailable()) {
                    //只处理WIFI和移动数据网络
                    if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Logger.d(TAG, "[异常通知]网络监听" + getConnectionType(mNetworkInfo.getType()) + "连上,开启上传流程...");

                        if (permission) ECGPartDataUploadManager.getInstance().scanLocalRecordToUpload();

                        WatcherFactory.getInstance().getUnUploadFileWatcger().stopWatching();//停止解析文件个数

                        WatcherFactory.getInstance().getDataAnaliedWatcher().stopWatching();//停止数据状态

                        Logger.upload(3);//每次联网上传log日志
                    }
                } else {
                    // Covers every non-connected state as well as connected but unavailable
                    // networks; getType is used here only for the log text.
                    Logger.e(TAG, "[异常通知]网络监听" + getConnectionType(mNetworkInfo.getType()) + "断开,开启文件个数和数据分析异常监听...");
                    if (permission) WatcherFactory.getInstance().getUnUploadFileWatcger().startWatching();//开启解析文件个数

                    WatcherFactory.getInstance().getDataAnaliedWatcher().startWatching();//开始数据状态

                }
            }
        }
    }

    /**
     * Returns an empty string for types other than mobile and Wi-Fi; the result is used only in
     * log messages.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "移动数据网络";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }

}
