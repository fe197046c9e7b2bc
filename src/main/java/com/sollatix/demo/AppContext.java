package com.sollatix.demo;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseApplication;

import com.albetra.bluetooth.library.BluetoothClient;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.OadUpgradeHelper;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.watch.NetworkStateListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application. Holds the app-wide state the screens and services share: the application
 * instance, the BLE client, a handler on the main looper, and the flags below. It also tracks the
 * started and resumed activities so that foreground state and the visible activity are known.
 */
public class AppContext extends FFBaseApplication {

    private static final String TAG = "AppContext";

    /**
     * The application instance, set first thing in init().
     */
    public static AppContext mAppContext;

    /**
     * The one BLE client of the app, created in init().
     */
    public static BluetoothClient mBleInstanceClient;

    /**
     * True while a device is being bound and connected for the first time.
     */
    public static boolean isBindConnect = false;

    /**
     * When set, the peripheral's stored data is cleared once after the next bind succeeds.
     */
    public static boolean clearPeripheralData = false;

    /**
     * True when the app went to login from the splash (automatic flow); set by the screens.
     */
    public static boolean isAutoLogin = false;

    /**
     * True while the main screen is in front.
     */
    public static boolean isMainAtFront = false;

    /**
     * True when the connected device must be upgraded before it can be used.
     */
    public static boolean needForceUpgradeDevice = false;

    /**
     * Handler on the main looper for app-wide delayed work.
     */
    public Handler globalHandler;

    /**
     * Whether the keep-alive (daemon) prompt is still to be shown in this process. It is true
     * when the prompt was not yet shown today.
     */
    public boolean needShowDaemonPrompt = true;

    /**
     * Number of started activities. Above zero the app is in the foreground.
     */
    private int mStartedCount = 0;

    /**
     * The activity last resumed and not yet destroyed.
     */
    private Activity mShowActivity;

    private PromptDialog mConnectErrDialog;

    private NetworkStateListener mNetworkStateListener;

    @Override
    public String setLogFilePath() {
        java.io.File dir = getExternalFilesDir(null);
        return (dir != null ? dir : getFilesDir()).getAbsolutePath() + "/crash/";
    }

    @Override
    public String setExitAppTint() {
        return "程序出现异常，即将退出";
    }

    @Override
    public void init() {
        mAppContext = this;
        globalHandler = new Handler(Looper.getMainLooper());

        // Paths only; the folders themselves are made in initStorage once storage is granted.
        FileUtils.initAppDir(this);

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        needShowDaemonPrompt = !today.equals(SpCacheManager.getAppAlivePromptDate(this));

        mBleInstanceClient = new BluetoothClient(this);

        registerActivityLifecycleCallbacks(new ActivityWatcher());
        registerReceivers();

        // Bugly is started here only when the privacy terms were already accepted; otherwise the
        // splash starts it after consent.
        if (!SpCacheManager.needShowPrivacy(this)) {
            initCrashReport();
        }

        // The splash screens route on the state this reports (broadcast and LoginHelper.loginState).
        LoginHelper.getInstance().autoLogin(this);
    }

    /**
     * Starts Bugly crash reporting. The app id is read by Bugly from the manifest meta-data.
     */
    public static void initCrashReport() {
        if (mAppContext == null) return;
        CrashReport.initCrashReport(mAppContext);
    }

    /**
     * Called once the storage permission is granted: makes the app folders and opens the log
     * file.
     */
    public void initStorage() {
        FileUtils.createDirFile(this);
        // The strategy that uploads finished days hourly and on demand (Settings) while logged in.
        Logger.init(this, new com.sollatix.demo.utils.log.UploadAllLogStrategy());
    }

    /**
     * Receivers registered at run time: CONNECTIVITY_ACTION no longer reaches manifest receivers
     * from API 24 on, and NetworkStateListener expects the sticky broadcast that comes on
     * registration (it skips its first broadcast).
     */
    private void registerReceivers() {
        mNetworkStateListener = new NetworkStateListener();
        registerReceiverCompat(mNetworkStateListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), true);
        // The patch's connection state comes as an implicit broadcast of the app itself
        // (BluetoothStewarder.broadcastUpdate), which manifest receivers no longer get from API 26 on.
        registerReceiverCompat(new com.sollatix.redesign.watch.DeviceConnectStateReceiver(),
                new IntentFilter(com.sollatix.redesign.watch.DeviceConnectStateReceiver.DEVICE_CONNECT_STATE_ACTION), false);
        // Opens the forced upgrade screen when a patch shows its OAD service (local broadcasts, app-wide).
        OadUpgradeHelper.newInstance(this).register();
    }

    private void registerReceiverCompat(BroadcastReceiver receiver, IntentFilter filter, boolean system) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, system ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * @return true while at least one activity of the app is started
     */
    public boolean isAppForeground() {
        return mStartedCount > 0;
    }

    /**
     * @return the activity currently shown (last resumed), or null when none is alive
     */
    public Activity getShowActivity() {
        if (mShowActivity != null && !mShowActivity.isFinishing()) {
            return mShowActivity;
        }
        return FFAppManager.getAppManager().currentActivity();
    }

    /**
     * Shows (or hides) the dialog telling the user the device connection keeps failing, on the
     * activity in front. Confirming it resets the stored tip count, so it is not shown again until
     * the connection fails again.
     */
    public void showDialogForConnectErr(final boolean show) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            globalHandler.post(() -> showDialogForConnectErr(show));
            return;
        }
        if (!show) {
            dismissConnectErrDialog();
            return;
        }
        Activity activity = getShowActivity();
        if (activity == null || activity.isFinishing() || !isAppForeground()) {
            return;
        }
        if (mConnectErrDialog != null && mConnectErrDialog.isShowing()) {
            if (mConnectErrDialog.getOwnerActivity() == activity) {
                return;
            }
            dismissConnectErrDialog();
        }
        mConnectErrDialog = new PromptDialog.Builder().setContext(activity)
                .setTitleStr(StringUtils.getString(R.string.connect_error_dialog_title))
                .setPromptInfoText(StringUtils.getString(R.string.connect_error_solute_method))
                .setContentGravity(Gravity.START)
                .setPositiveText(StringUtils.getString(R.string.i_see))
                .setNegativeBtnEnable(false)
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View v) {
                        SpCacheManager.setShowDeviceConnectErrTipCount(AppContext.this, 0);
                        dismissConnectErrDialog();
                    }
                }).create();
        mConnectErrDialog.setOwnerActivity(activity);
        mConnectErrDialog.show();
    }

    private void dismissConnectErrDialog() {
        if (mConnectErrDialog != null) {
            try {
                if (mConnectErrDialog.isShowing()) {
                    mConnectErrDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.e(TAG, "dismissConnectErrDialog: ", e);
            }
            mConnectErrDialog = null;
        }
    }

    /**
     * Leaves the app: closes every screen, stops the services and ends the process.
     */
    public void exit() {
        dismissConnectErrDialog();
        FFAppManager.getAppManager().finishAllActivity();
        if (mShowActivity != null && !mShowActivity.isFinishing()) {
            mShowActivity.finish();
        }
        FFAppManager.getAppManager().finishAllService();
        stopService(new Intent(this, BluetoothForwardService.class));
        globalHandler.postDelayed(() -> {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }, 300);
    }

    private class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedCount++;
            if (mStartedCount == 1) {
                // Back in front: the BLE service connects at once instead of waiting for its
                // background scan.
                sendBroadcast(new Intent(BluetoothForwardService.APP_AT_FOREGROUND).setPackage(getPackageName()));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mShowActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStartedCount > 0) {
                mStartedCount--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mShowActivity == activity) {
                mShowActivity = null;
            }
            if (mConnectErrDialog != null && mConnectErrDialog.getOwnerActivity() == activity) {
                dismissConnectErrDialog();
            }
        }
    }
}
