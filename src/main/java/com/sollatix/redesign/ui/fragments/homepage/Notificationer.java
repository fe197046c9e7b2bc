/*
 * Process-wide singleton that works out the home page's status notices and hands them to one
 * registered callback. refreshNotificationData delays and merges requests through a Handler:
 * message 0 runs the device checks only, and message 1 also checks the network.
 * doRefreshNotificationData first resets both arrays. It then records at most one device problem,
 * chosen in precedence order, in notificationId[0] with its text in mNotification, and optionally
 * a network problem in notificationId[1]. The callback receives the same two array objects every
 * time, either directly or from the ping callback.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.DataCacheManager;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.bluetooth.char4.partfun.ECGPartDataUploadManager;
import com.sollatix.redesign.observers.BaseObserver;
import com.obdero.extern.network.NetworkUtil;

import java.util.Arrays;

/**
 * 获取通知栏数据
 */

public class Notificationer implements Handler.Callback {

    /**
     * Each type constant is also the index of its text slot in mNotification.
     */
    public static final int NOTIFICATION_TYPE_BlUETOOTH_NOT_OPEN = 0; // 蓝牙没有打开
    public static final int NOTIFICATION_TYPE_NOT_BIND_DEVICE = 1;// 用户没有绑定设备
    private static final int NOTIFICATION_TYPE_NOT_CONNECT_DEVICE = 2; // 未连接设备
    private static final int NOTIFICATION_TYPE_SPACE_NOT_ENOUGH = 3;
    private static final int NOTIFICATION_TYPE_NO_NETWORK_PERMISSION = 4;
    private static final int NOTIFICATION_TYPE_NO_NETWORK = 5;
    private static final int NOTIFICATION_TYPE_UPLOAD_ERROR = 6;

    /**
     * init always presets this slot with the ready message. Only the problem slots are cleared to
     * empty strings.
     */
    private static final int NOTIFICATION_TYPE_ALL_READY = 7; // 都准备好了

    private static volatile Notificationer instance;

    /**
     * Eight slots, indexed by the type constants 0 through 7.
     */
    private final String[] mNotification = new String[8];
    /**
     * Slot 0 holds the device problem type and slot 1 holds the network problem type. A value of
     * -1 means no problem in that slot.
     */
    private int[] notificationId = new int[2];
    private NotificationCallback mCallback;
    private Context mContext;
    private Handler mHandler;

    private Notificationer() {
        init();
        mContext = AppContext.mAppContext;
        // A Handler built without a Looper binds to the calling thread's Looper, so the first
        // getInstance call must come from a thread that has one.
        mHandler = new Handler(this);
    }

    /**
     * Double-checked locking, which works here because instance is volatile, so only one instance
     * is ever created.
     */
    public static Notificationer getInstance() {
        if (instance == null) {
            synchronized (Notificationer.class) {
                if (instance == null) {
                    instance = new Notificationer();
                }
            }
        }
        return instance;
    }

    private void init() {
        Arrays.fill(mNotification, "");
        Arrays.fill(notificationId, -1);
        mNotification[NOTIFICATION_TYPE_ALL_READY] = StringUtils.getString(R.string.cardGuard_work_ok);
    }

    private void doRefreshNotificationData(boolean needCheckNet) {
        // Each run clears the previous results in place. A callback that keeps the arrays will see
        // them overwritten by the next run.
        init();
        if (!AppContext.mBleInstanceClient.isBluetoothOpened()) {// 蓝牙没有打开
            notificationId[0] = NOTIFICATION_TYPE_BlUETOOTH_NOT_OPEN;
            mNotification[NOTIFICATION_TYPE_BlUETOOTH_NOT_OPEN] = StringUtils
                    .getString(R.string.ble_closed_cannot_connect_caraGuard);
        } else {
            if (XUser.getLocalDevice(AppContext.mAppContext) == null) {
                notificationId[0] = NOTIFICATION_TYPE_NOT_BIND_DEVICE;
                mNotification[NOTIFICATION_TYPE_NOT_BIND_DEVICE] = StringUtils
                        .getString(R.string.account_no_bind_cardGuard);
            } else if (!BluetoothForwardService.isRealConnected()) {
                notificationId[0] = NOTIFICATION_TYPE_NOT_CONNECT_DEVICE;
                mNotification[NOTIFICATION_TYPE_NOT_CONNECT_DEVICE] = StringUtils
                        .getString(R.string.cannot_connect_cardGuard_tip);
            } else if (DataCacheManager.getAvailableSpace(AppContext.mAppContext) < 50 * 1024 * 1024) {
                notificationId[0] = NOTIFICATION_TYPE_SPACE_NOT_ENOUGH;
                mNotification[NOTIFICATION_TYPE_SPACE_NOT_ENOUGH] = StringUtils
                        .getString(R.string.notification_type_space_not_enough);
            } else if (ECGPartDataUploadManager.getInstance().needNotifyUploadError()) {
                notificationId[0] = NOTIFICATION_TYPE_UPLOAD_ERROR;
                // Among upload errors, doctor analysis is checked first, then device unbind, then
                // the generic upload error text.
                if (ECGPartDataUploadManager.getInstance().isDoctorAnalysing()) {
                    mNotification[NOTIFICATION_TYPE_UPLOAD_ERROR] = StringUtils
                            .getString(R.string.notification_type_ecgdata_doctor_analysing);
                } else if (ECGPartDataUploadManager.getInstance().isDeviceUnbind()) {
                    mNotification[NOTIFICATION_TYPE_UPLOAD_ERROR] = StringUtils
                            .getString(R.string.notification_type_ecgdata_device_unbind);
                } else {
                    mNotification[NOTIFICATION_TYPE_UPLOAD_ERROR] = StringUtils
                            .getString(R.string.notification_type_ecgdata_upload_error);
                }
            }
        }
        if (needCheckNet) {
            if (!NetworkUtil.isNetworkConnected(mContext)) {
                BaseObserver.needBroadcast = true;
                mNotification[NOTIFICATION_TYPE_NO_NETWORK] = StringUtils.getString(R.string.phone_network_disable_cannot_sync_data);
                notificationId[1] = NOTIFICATION_TYPE_NO_NETWORK;
            } else {
                // When the network is up, the server is pinged. The ping callback adds any
                // server-unreachable notice and then delivers the result, so the return below
                // stops a second delivery.
                NetworkUtil.ping("health-service.example", new NetworkUtil.PingCallback() {
                    @Override
                    public void onPingCallback(boolean pingState) {
                        if (!pingState) {
                            mNotification[NOTIFICATION_TYPE_NO_NETWORK] = StringUtils.getString(R.string.phone_network_disable_cannot_sync_data_server);
                            notificationId[1] = NOTIFICATION_TYPE_NO_NETWORK;
                            BaseObserver.needBroadcast = true;
                        }

                        if (mCallback != null) {
                            mCallback.onNotificationCallback(mNotification, notificationId);
                        }
                    }
                });
                // the ping callback delivers the result
                return;
            }
        }

        if (mCallback != null) {
            mCallback.onNotificationCallback(mNotification, notificationId);
        }
    }

    /**
     * Calls are delayed 2 s and merged. A device-only call cancels any pending message and
     * schedules message 0. A network call is dropped if message 0 or 1 is already pending, so a
     * queued device-only run absorbs it.
     */
    public void refreshNotificationData(boolean needCheckNet) {
        if (!needCheckNet) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            if (!mHandler.hasMessages(0) && !mHandler.hasMessages(1)) {
                mHandler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    public void setCallback(NotificationCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 skips the network check, and any other message value performs it.
        doRefreshNotificationData(msg.what != 0);
        return true;
    }

    public interface NotificationCallback {

        /**
         * The arrays passed in are this object's own arrays, reused on every refresh.
         */
        void onNotificationCallback(String[] notifications, int[] notificationIds);

    }
}
