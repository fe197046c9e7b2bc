/*
 * Runs a firmware upgrade of the locally stored BLE device through the DFU library. init drops the
 * regular peripheral connection and registers dfuProgressListener. It then reads the firmware
 * descriptor from the intent, shows the current and target versions, and schedules upgrade one
 * second later; the button calls the same method as a retry. The listener drives the progress bar,
 * finishes the page and reconnects on success, and re-enables the button after a failure. The back
 * key is swallowed, and the listener is unregistered in onDestroy.
 */
package com.sollatix.nordic.dfu;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.utils.RawUtils;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.FlikerProgressBar;

import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * nordic固件升级页
 */
public class DfuActivity extends FFBaseActivity {
    public static final String TAG = "DfuActivity";
    /**
     * Intent extra key for a RawUtils.CardioGuardFirmwareVersion. init reads its name and resId
     * unconditionally, so the caller must supply this extra.
     */
    public static final String CARDIOGUARD_FIRMWARE_VERSION = "CARDIOGUARD_FIRMWARE_VERSION";

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public int setToolbarId() {
        return 0;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_oad_force_update;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    private TextView start_upgrade;
    private TextView process;
    private FlikerProgressBar flikerProgressBar;
    /**
     * Firmware descriptor read from the intent in init. upgrade uses its resId as the zip source.
     */
    private RawUtils.CardioGuardFirmwareVersion cfVersion;

    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onDeviceConnecting()");
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onDeviceConnected()");

        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onDfuProcessStarting()");
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onDfuProcessStarted()");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {

            // The percent from the library goes straight onto the bar, which init starts at 0.
            flikerProgressBar.setProgress(percent);
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onProgressChanged():" + "percent=" + percent + " ,speed=" + speed + " avgSpeed=" + avgSpeed + " currentPart=" + currentPart + " partsToltal=" + partsTotal);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onFirmwareValidating()");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onDeviceDisconnecting()");
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onDeviceDisconnected()");

        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Log.v(TAG, "[nordic固件升级]DfuProgressListener.onDfuCompleted()");
            // On success the page closes and the peripheral connection that init dropped is
            // started again, passing 0L.
            Toast.makeText(DfuActivity.this, "升级完成，请手动开启心电仪设备", Toast.LENGTH_SHORT).show();
            finish();
            ServiceUtils.startConnectPeripheral(AppContext.mAppContext, 0L);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            Log.e(TAG, "[nordic固件升级]DfuProgressListener.onDfuAborted()");
            // Aborts and errors both go through upgradeError, which later turns the button into a
            // retry button.
            upgradeError();
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            Log.e(TAG, "[nordic固件升级]DfuProgressListener.onError():" + "error=" + error + " ,errorType=" + errorType + " ,message=" + message);
            upgradeError();
        }

    };

    private void upgrade() {
        // The button is disabled and relabelled before the running check. A call that arrives
        // while a transfer is in progress therefore only repeats this step and returns.
        start_upgrade.setText(StringUtils.getString(R.string.cardGuard_upgrading_no_disconnect));
        start_upgrade.setEnabled(false);

        // Both init's delayed call and a button tap can reach this point. If the service is
        // already running, no second upgrade is started.
        if (isDfuServiceRunning()) {//有更新任务正在进行
            Log.v(TAG, "[nordic固件升级] upgrade()," + "isDfuServiceRunning()=true,正在更新中");
            return;
        }

        BleDevice localDevice = XUser.getLocalDevice(this);
        String macAddress = localDevice.getMacAddress();
        String name = localDevice.getName();
        // Settings: the bond is not kept and DFU is not forced. Packet receipt notifications are
        // enabled only below Android M, with a value of 12 when enabled. Buttonless Secure DFU is
        // permitted.
        final DfuServiceInitiator starter = new DfuServiceInitiator(macAddress)
                .setDeviceName(name)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);


        // The zip is taken from a raw resource id rather than from a file path.
        starter.setZip(cfVersion.resId);//使用了raw的资源Id升级
        // Progress for this run reaches dfuProgressListener because init registered the listener
        // before any call to upgrade.
        starter.start(this, DfuService.class);
    }

    /**
     * 升级错误
     */
    private void upgradeError() {
        ToastUtils.makeText(DfuActivity.this, StringUtils.getString(R.string.upgrade_fail_redo));
        // After the failure toast the button stays disabled for 3000 ms. It then becomes a retry
        // button that calls upgrade again.
        safeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start_upgrade.setEnabled(true);
                start_upgrade.setText(StringUtils.getString(R.string.upgrade_retry));
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in init, so the destroyed activity stops receiving
        // progress callbacks.
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
    }

    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service (Integer.MAX_VALUE as the limit) for DfuService by its class
        // name. Both upgrade and the back-key toast rely on this check.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init() {
        // The screen is kept on for the whole upgrade.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The regular connection is released before the DFU service connects to the device.
        // onDfuCompleted starts it again.
        ServiceUtils.disConnectPeripheral(AppContext.mAppContext);

        /*
         * 这里需要注册进度广播，接收分包升级进度。
         */
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
        /**固件升级信息*/
        cfVersion = (RawUtils.CardioGuardFirmwareVersion) getIntent().getSerializableExtra(CARDIOGUARD_FIRMWARE_VERSION);
        start_upgrade = (TextView) findViewById(R.id.start_upgrade);
        process = (TextView) findViewById(R.id.process);
        flikerProgressBar = (FlikerProgressBar) findViewById(R.id.round_flikerbar);
        // The bar is reset through postTask rather than set directly.
        setBarProgress(0);
        String versionText = "";
        String name = cfVersion.name;

        // The first 23 characters of the name are dropped and underscores become dots; a remaining
        // "1_2_3" shows as "1.2.3". If the name is null, the target text stays empty.
        if (name != null)
            versionText = StringUtils.getString(R.string.upgrade_bin_version) + name.substring(23).replace("_", ".");
        String currentDeviceVersion = SpCacheManager.getCurrentDeviceVersion(this);
        if (currentDeviceVersion != null) {
            char[] currentDeviceVersionChar = currentDeviceVersion.toCharArray();
            // Only the text after the last '-' of the cached version is shown, so "X-1.0.5" gives
            // "1.0.5 --> " plus the target. With no '-', lastIndexOf gives -1, so copying starts
            // at 0 and the whole string is used.
            versionText = StringUtils.getString(R.string.current_bin_version) + new String(Arrays.copyOfRange(currentDeviceVersionChar, currentDeviceVersion.lastIndexOf("-") + 1, currentDeviceVersionChar.length))
                    + " --> " + versionText;
        }
        process.setText(versionText);

        start_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgrade();
            }
        });
        // The upgrade starts by itself one second after init, without a tap.
        safeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                upgrade();
            }
        }, 1000);
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        // No broadcast actions are registered for this page.
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so it never closes this page. The toast appears only while the
        // DFU service is running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDfuServiceRunning()) {
                ToastUtils.makeText(this, StringUtils.getString(R.string.cardGuard_upgrading_no_exit), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void setBarProgress(final float progress) {
        postTask(new Runnable() {
            @Override
            public void run() {
                flikerProgressBar.setProgress(progress);
            }
        });
    }

}
