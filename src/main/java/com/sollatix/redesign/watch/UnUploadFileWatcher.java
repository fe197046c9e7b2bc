/*
 * Periodically checks for un-uploaded data and notifies the user while offline. startWatching runs
 * calculateTask at once on the factory's shared handler. The task then reschedules itself, one
 * hour after a notification is sent or suppressed and five minutes otherwise, until stopWatching
 * removes it.
 */
package com.sollatix.redesign.watch;

import android.os.Handler;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.utils.NotiHelper;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.file.FileUtils;

import java.io.File;

/**
 * 文件数监听器(定时器)用于 [异常通知：文件个数超过限制:每5min计算一次文件数，超过60个推送，一小时之后才允许下次监听]
 */

public class UnUploadFileWatcher implements Watcher {
    private static final String TAG = "UnUploadFileWatcher";
    private String observeredPath;//上传心电号文件的路径(文件数量过多)
    private Handler watchHandler;
    private WatcherFactory watcherFactory;

    public UnUploadFileWatcher(String observeredPath) {
        this.observeredPath = observeredPath;
        FileUtils.createDirectory(observeredPath);
    }

    public UnUploadFileWatcher setWatcherFactory(WatcherFactory watcherFactory) {
        this.watcherFactory = watcherFactory;
        this.watchHandler = watcherFactory.getWatchHandler();
        return this;
    }

    @Override
    public void startWatching() {
        // Removing first keeps a repeated start from running two self-rescheduling loops.
        watchHandler.removeCallbacks(calculateTask);
        watchHandler.post(calculateTask);
    }

    @Override
    public void stopWatching() {
        watchHandler.removeCallbacks(calculateTask);
    }

    private Runnable calculateTask = new Runnable() {
        @Override
        public void run() {
            boolean isSuccess = calculate();
            watchHandler.postDelayed(this, isSuccess ? 1000 * 60 * 60 : 1000 * 60 * 5);//通知成功，下次通知需要一小时后,否则5分钟后再检测
        }
    };

    private boolean calculate() {
        // When notifying is not allowed this counts as success, so the next check waits a full
        // hour.
        if (!watcherFactory.canNotify()) {
            //当前相关功能处于不可通知状态，此次通知无效
            return true;
        }

        File unUploadFilePath = new File(observeredPath);
        if (!unUploadFilePath.exists()) {
            return false;
        }

        // A path that is a regular file, or a directory while Bluetooth is not really connected,
        // yields false and a recheck in five minutes.
        if (!unUploadFilePath.isFile()) {
            if (!BluetoothForwardService.isRealConnected()) {//蓝牙未连接
                return false;
            }
            int unUploadRecordCount = UnUploadHelper.getCount();
            // getCount returns either -1 or a total of at least 60, so this test passes only at 60
            // or more.
            if (unUploadRecordCount > 0) {
                NotiHelper.sendNormalNoti(AppContext.mAppContext
                        , StringUtils.getString(R.string.data_no_upload_tip, unUploadRecordCount)
                        , NotiHelper.NORMAL_NOTI_UNUPLOAD);//返回true, 是防止多次显示该通知
                return true;
            }
        }
        return false;
    }

}
