/*
 * Central launcher for the app's screens: each method builds an explicit Intent, adds extras or
 * flags, and starts it from the given Context or Activity. Most launchers ask FFAppManager for the
 * activity currently on top and start the target only when none is tracked or the top one is of a
 * different class, so repeated calls do not stack duplicates. The main and sign-in targets switch
 * between two activity classes through AppMode, and the restart and logout helpers also tear down
 * the process or the session.
 */
package com.sollatix.demo.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.provider.Settings;

import cn.cylatro.foolishframework.FFAppManager;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.daemon.WhiteListSettingActivity;
import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.entity.Verinfo;
import com.sollatix.demo.ui.activity.AppUpgradeActivity;
import com.sollatix.demo.ui.activity.MyPeripheralActivity;
import com.sollatix.demo.ui.activity.account.LoginActivity;
import com.sollatix.demo.ui.activity.account.SignInActivity;
import com.sollatix.demo.ui.activity.account.VerifyCodeActivity;
import com.sollatix.demo.ui.activity.bluetoothselection.BluetoothScanedActivity;
import com.sollatix.demo.ui.delegate.OadForceUpgradeActivity;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.HealthyInfoActivity;
import com.sollatix.medical.account.PatienterInfoActivity;
import com.sollatix.medical.account.SignUpActivity;
import com.sollatix.medical.activity.DynamicEcgActivity;
import com.sollatix.medical.model.AppMode;
import com.sollatix.nordic.dfu.DfuActivity;
import com.sollatix.redesign.entity.CheckOrder;
import com.sollatix.redesign.ui.activity.AccountEditActivity;
import com.sollatix.redesign.ui.activity.AgareementActivity;
import com.sollatix.redesign.ui.activity.DoctorListActivity;
import com.sollatix.redesign.ui.activity.HistorySymptomsActivity;
import com.sollatix.redesign.ui.activity.MainActivity;
import com.sollatix.redesign.ui.activity.StableDirectionsActivity;

public class UIHelper {

    /**
     * Request code shared by the Bluetooth scan screen and the sign-in screen, so a caller that
     * starts both must tell their results apart by other means.
     */
    public final static int REQUESET_CODE_REG_BLUETOOTH_SCANED = 1001;
    public final static int REQUESET_CODE_MSGCODE_LOGIN = 1002;
    public final static int RESULT_CODE_ACTIVITY_FINISH = 1000;

    /**
     * Never returns normally: it always throws an unchecked NullPointerException carrying a
     * restart message, which unwinds the caller's stack unless something above catches it.
     */
    public static void appRestart() {
        throw new NullPointerException("APP应用重启");
    }

    /**
     *  重新启动app
     */
    public static void reStart() {
        // A relaunch is scheduled only outside medical mode; in medical mode the method just exits
        // the process.
        if (AppMode.isNoMedicalMode()) {
            Context ctx = AppContext.mAppContext;
            PackageManager pm = ctx.getPackageManager();
            Intent mStartActivity = pm.getLaunchIntentForPackage(ctx.getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The current time truncated to int gives each call a different request code, and
            // FLAG_CANCEL_CURRENT replaces any matching pending intent, so the relaunch carries
            // this fresh intent.
            int mPendingIntentId = (int) System.currentTimeMillis();
            PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // The alarm is handed to the system before System.exit below, so it outlives the
            // process. RTC at the current time makes it due at once, without waking a sleeping
            // device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
        }
        // kill App
        System.exit(0);
    }

    /**
     * Same as the two-argument form with isDeviceReplace false.
     */
    public static void startBluetoothSelectionActivity(Context context) {
        startBluetoothSelectionActivity(context, false);
    }

    /**
     * Starts the scan screen only when no activity is tracked or the top one is not the scan
     * screen. REORDER_TO_FRONT brings an instance already running in the task to the front instead
     * of creating another.
     */
    public static void startBluetoothSelectionActivity(Context context, boolean isDeviceReplace) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, BluetoothScanedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("isDeviceReplace", isDeviceReplace);
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != BluetoothScanedActivity.class) {
            final Intent intent = new Intent(context, BluetoothScanedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("isDeviceReplace", isDeviceReplace);
            context.startActivity(intent);
        }
    }

    /**
     * Same guard as the method above, but the result comes back to the activity under
     * REQUESET_CODE_REG_BLUETOOTH_SCANED, and no isDeviceReplace extra is sent.
     */
    public static void startBluetoothSelectionActivityForResult(Activity activity) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(activity, BluetoothScanedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(intent, REQUESET_CODE_REG_BLUETOOTH_SCANED);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != BluetoothScanedActivity.class) {
            final Intent intent = new Intent(activity, BluetoothScanedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(intent, REQUESET_CODE_REG_BLUETOOTH_SCANED);
        }
    }
    public static void startReportActivity(Context context,long patientId){
    }


    public static void startMainActivity(Context context) {
        final Class<?> cls;
        // Medical mode opens DynamicEcgActivity as the main screen; any other mode opens
        // MainActivity.
        if (AppMode.isMedical()) {
            cls = DynamicEcgActivity.class;
        } else {
            cls = MainActivity.class;
        }
        final Intent intent = new Intent(context, cls);
        final boolean isBound = XUser.getLocalDevice(context) != null;
        // pager_index is 2 when the cached user has a bound device. It is 3 otherwise, including
        // when no user is cached, because getLocalDevice then returns null.
        intent.putExtra("pager_index", isBound ? 2 : 3);
        // Like the other guarded launchers, it skips starting when the chosen class is already on
        // top.
        if (FFAppManager.getAppManager().currentActivity() == null) {
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != cls) {
            context.startActivity(intent);
        }
    }

    public static void logout() {
        Logger.d("UIHelper", "logout() called...");
        // Uses the application context, which is not an Activity, so the FLAG_ACTIVITY_NEW_TASK
        // flag below is needed for startActivity to work.
        final Context context = AppContext.mAppContext;
        // XUser.logout runs first, finishing tracked services and activities and clearing the
        // cached user, and only then is the login screen started.
        XUser.logout(context);
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Guarded launch: nothing happens if LoginActivity is already on top.
     */
    public static void startLoginActivity(Context context) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != LoginActivity.class) {
            final Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    public static void startSignInActivity(Activity context) {
        final Class<?> cls;
        // Medical mode uses SignUpActivity and other modes use SignInActivity; the guard compares
        // against whichever class was chosen.
        if (AppMode.isMedical()) {
            cls = SignUpActivity.class;
        } else {
            cls = SignInActivity.class;
        }
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, cls);
            context.startActivityForResult(intent, REQUESET_CODE_REG_BLUETOOTH_SCANED);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != cls) {
            final Intent intent = new Intent(context, cls);
            context.startActivityForResult(intent, REQUESET_CODE_REG_BLUETOOTH_SCANED);
        }
    }

    public static void startVerifyCodeActivity(Context context) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, VerifyCodeActivity.class);
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != VerifyCodeActivity.class) {
            final Intent intent = new Intent(context, VerifyCodeActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Passes the target device address and whether to upgrade directly; FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it.
     */
    public static void startOadUpdateActivity(Context context, String macAddress, boolean directUpgrade) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, OadForceUpgradeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("macAddress", macAddress);
            intent.putExtra("direct_upgrade", directUpgrade);
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != OadForceUpgradeActivity.class) {
            final Intent intent = new Intent(context, OadForceUpgradeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("macAddress", macAddress);
            intent.putExtra("direct_upgrade", directUpgrade);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike most launchers it has no top-activity guard and always calls startActivity, with the
     * firmware version as an extra.
     */
    public static void startDfuActivity(Context context, RawUtils.CardioGuardFirmwareVersion cfVersion) {
        final Intent intent = new Intent(context, DfuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CARDIOGUARD_FIRMWARE_VERSION", cfVersion);
        context.startActivity(intent);
    }

    public static void startMyPeripheralActivity(Context context) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, MyPeripheralActivity.class);
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != MyPeripheralActivity.class) {
            final Intent intent = new Intent(context, MyPeripheralActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The cast selects the Parcelable overload of putExtra for the verInfo extra; the result
     * returns to the caller under request code 0.
     */
    public static void startUpgradeActivity(Activity context, final Verinfo verinfo) {
        final Intent intent = new Intent(context, AppUpgradeActivity.class);
        intent.putExtra("verInfo", (Parcelable) verinfo);
        context.startActivityForResult(intent, 0);
    }

    /**
     * No guard and no extras; it always calls startActivity.
     */
    public static void startWhiteListSettingActivity(Context context) {
        context.startActivity(new Intent(context, WhiteListSettingActivity.class));
    }

    public static void startDoctorListActivity(Context context) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, DoctorListActivity.class);
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != DoctorListActivity.class) {
            final Intent intent = new Intent(context, DoctorListActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Passes only the entity's kbId, so healthyEntity must not be null. Setting the component
     * explicitly has the same effect as the class-based Intent constructor.
     */
    public static void startInfoActivity(Context context, HealthyEntity healthyEntity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, HealthyInfoActivity.class));
        intent.putExtra("kbId", healthyEntity.getKbId());
        context.startActivity(intent);
    }

    public static void toAccountEditActivity(Context context) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, AccountEditActivity.class);
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != AccountEditActivity.class) {
            final Intent intent = new Intent(context, AccountEditActivity.class);
            context.startActivity(intent);
        }
    }

    public static void toHistorySymptomsActivity(Context context) {
        if (FFAppManager.getAppManager().currentActivity() == null) {
            final Intent intent = new Intent(context, HistorySymptomsActivity.class);
            context.startActivity(intent);
        } else if (FFAppManager.getAppManager().currentActivity().getClass() != HistorySymptomsActivity.class) {
            final Intent intent = new Intent(context, HistorySymptomsActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 打开压测基本信息
     *
     * @param channelId 已经存在的压测通道id
     */
    public static void startPatienterInfoActivity(Activity activity, final String channelId) {
        // The extra is added only for a non-null channelId, so with null the screen receives no
        // exist_channel_id extra at all; results come back under request code 99.
        final Intent intent = new Intent(activity, PatienterInfoActivity.class);
        if (channelId != null) {
            intent.putExtra("exist_channel_id", channelId);
        }
        activity.startActivityForResult(intent, 99);
    }

    /**
     * 编辑问卷
     */
    public static void editCheckOrder(Activity activity, CheckOrder checkOrder) {
        // Opens the same PatienterInfoActivity as startPatienterInfoActivity, but passes the order
        // keyed by CheckOrder's class name and uses request code 1, which tells its result apart.
        final Intent intent = new Intent(activity, PatienterInfoActivity.class);
        if (checkOrder != null) {
            intent.putExtra(CheckOrder.class.getName(), checkOrder);
        }
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 隐私政策
     */
    public static void startPrivacyPolicyActivity(Context ctx) {
        final Intent intent = new Intent(ctx, AgareementActivity.class);
        // type 2 selects the privacy policy in AgareementActivity; the service agreement below
        // uses type 1.
        intent.putExtra("type", 2);
        ctx.startActivity(intent);
    }

    /**
     * 跳转用户服务协议
     */
    public static void startServiceAgreementActivity(Context ctx) {
        final Intent intent = new Intent(ctx, AgareementActivity.class);
        intent.putExtra("type", 1);
        ctx.startActivity(intent);
    }

    /**
     * 跳转可注意事项页面
     */
    public static void startStableDirectionsActivity(Context ctx, int brandId) {
        final Intent intent = new Intent(ctx, StableDirectionsActivity.class);
        // brandId is forwarded unchanged as the only extra.
        intent.putExtra("brandId", brandId);
        ctx.startActivity(intent);
    }

    public static void openBleSetting(Context context) {
        // Opens the system Bluetooth settings through the platform action rather than an app
        // activity.
        final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        context.startActivity(intent);
    }

}
