package com.sollatix.demo.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.widgets.WarnDialog;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.ui.activity.MyPeripheralActivity;
import com.sollatix.demo.utils.log.Logger;

/**
 * Local-broadcast receiver that coordinates the device upgrade screens. Each instance from
 * newInstance must be registered and unregistered by its owner. A DEVICE_FORCE_INTO_UPGRADE_MODEL
 * broadcast shows or dismisses a warning dialog on the current activity, according to its cancel
 * extra. An ACTION_OAD_SERVICE_FOUND broadcast either opens the upgrade activity or notifies
 * MyPeripheralActivity, then sends a dismiss broadcast to close any warning dialog.
 * broadcastDeviceForceIntoUpgrade is the sender for the first action.
 */
public class OadUpgradeHelper extends BroadcastReceiver {

    public static final String DEVICE_FORCE_INTO_UPGRADE_MODEL = "com.sollatix.DEVICE_FORCE_INTO_UPGRADE_MODEL";
    public static final String ACTION_OAD_SERVICE_FOUND = "com.sollatix.ACTION_OAD_SERVICE_FOUND";
    public static final String UPGRADE = "upgrade";
    private static final String DIALOG_CANCEL = "cancelDialog";
    private static final String TAG = "OadUpgradeHelper";

    /**
     * Built once in the constructor with both actions, so one registration receives both
     * broadcasts.
     */
    private final IntentFilter localFilter;

    private LocalBroadcastManager localBroadcastManager;

    private Dialog warnDialog;

    public static OadUpgradeHelper newInstance(Context context) {
        return new OadUpgradeHelper(context);
    }

    /**
     * The context is used only to obtain the LocalBroadcastManager.
     */
    private OadUpgradeHelper(Context context) {
        localFilter = new IntentFilter();
        localFilter.addAction(DEVICE_FORCE_INTO_UPGRADE_MODEL);
        localFilter.addAction(ACTION_OAD_SERVICE_FOUND);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void register() {
        localBroadcastManager.registerReceiver(this,localFilter);
    }

    public void unregister() {
        localBroadcastManager.unregisterReceiver(this);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(DEVICE_FORCE_INTO_UPGRADE_MODEL)) {
            // A broadcast without this extra defaults to true, so the dialog is dismissed.
            boolean cancelDialog = intent.getBooleanExtra(DIALOG_CANCEL, true);
            if(cancelDialog) {
                dismissWarnDialog();
            } else {
                checkWarnDialog();
            }
        } else if(action.equals(ACTION_OAD_SERVICE_FOUND)) {
            // A missing upgrade extra defaults to false and takes the notify-activity branch.
            boolean upgrade = intent.getBooleanExtra(UPGRADE, false);
            Logger.d(TAG, "onReceive: action = " + action + ",upgrade = " + upgrade);
            if(upgrade) {
                // Falls back to the application context when no activity is current. The MAC
                // address and the direct_upgrade flag, which defaults to false, are passed through
                // from the broadcast.
                ContextWrapper contextWrapper = FFAppManager.getAppManager().currentActivity();
                UIHelper.startOadUpdateActivity(contextWrapper == null ? AppContext.mAppContext : contextWrapper, intent.getStringExtra("macAddress"), intent.getBooleanExtra("direct_upgrade", false));
            }else {
                showToast();
            }
            //关闭升级警告弹窗
            broadcastDeviceForceIntoUpgrade(context, true);
        }
    }

    private void showToast(){
        FFBaseActivity ffBaseActivity = FFAppManager.getAppManager().currentActivity();
        // Only a running MyPeripheralActivity receives the result message; any other current
        // activity gets nothing.
        if(ffBaseActivity!=null&&ffBaseActivity.isRunning){
            if (ffBaseActivity instanceof MyPeripheralActivity){
                ffBaseActivity.safeHandler().sendEmptyMessage(MyPeripheralActivity.INTO_UPGRADE_RESULT);
            }
        }
    }

    private void checkWarnDialog() {

        FFBaseActivity activity = FFAppManager.getAppManager().currentActivity();
        if(activity==null||!activity.isRunning) {
            return;
        }
        // The dialog is built on the activity's own handler. Dismissing first keeps at most one
        // warning dialog referenced.
        activity.safeHandler().post(new Runnable() {
            @Override
            public void run() {
                dismissWarnDialog();
                warnDialog = new WarnDialog(activity);
                warnDialog.show();
            }
        });
    }

    /**
     * Cancels the dialog if one exists and always clears the reference, so repeated calls are
     * harmless.
     */
    private void dismissWarnDialog() {
        if(warnDialog!=null) {
            warnDialog.cancel();
        }
        warnDialog = null;

    }

    /**
     * Passing true asks registered receivers to dismiss the warning dialog, and false asks them to
     * show it.
     */
    public static void broadcastDeviceForceIntoUpgrade(Context context, boolean canceDialog) {
        Intent speed = new Intent(DEVICE_FORCE_INTO_UPGRADE_MODEL);
        speed.putExtra(DIALOG_CANCEL, canceDialog);
        LocalBroadcastManager.getInstance(context).sendBroadcast(speed);
    }
}
