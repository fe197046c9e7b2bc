/*
 * Runs a forced firmware upgrade of one Bluetooth device whose MAC address comes in the intent.
 * init drops the regular device connection, creates an OadUpgradeServer for that address, gives it
 * the first file under the assets "bins" folder and shows the current and target versions. The
 * upgrade starts from the button, or at once when the direct-upgrade extra is set.
 * openUpgradeProcess asks the server to connect, onConnectComplete schedules startUpgrade,
 * onProgress drives the bar and onUpgradeStatus closes the page or stops with a message. canStart
 * and retryConnectTimes are shared between the button and the server callbacks, and the callbacks
 * post their bar, button and dialog updates through safeHandler.
 */
package com.sollatix.demo.ui.delegate;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.albetra.upgrade.AssetLoader;
import com.albetra.upgrade.OadUpgradeServer;
import com.albetra.upgrade.UpgradeListener;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BleConstants;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.dialog.ProgressDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.FlikerProgressBar;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.internal.CancelAdapt;

public class OadForceUpgradeActivity extends FFBaseActivity implements UpgradeListener, CancelAdapt {
    private static final String TAG = "OadForceUpgradeActivity";
    /**
     * 30 * 100 = 3000 ms. It is the delay before the transfer starts, before the button is
     * re-enabled after a stop and before the connection is reopened after a disconnect.
     */
    private static final long TIME_OUT = 30 * 100;
    /**
     * Intent extra keys read in init and onNewIntent.
     */
    public static final String MACADDRESS = "macAddress";
    public static final String DIRECT_UPGRADE = "direct_upgrade";
    private OadUpgradeServer oadUpgradeServer;

    private TextView start_upgrade;
    private TextView process;
    /**
     * Locale.US keeps the decimal separator a dot, so Float.parseFloat in onProgress can read the
     * formatted text back under any device locale.
     */
    private DecimalFormat format = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
    private FlikerProgressBar flikerProgressBar;

    private ProgressDialog mDialog;

    /**
     * Set only by onConnectComplete and cleared on a disconnect or when Bluetooth is closed; the
     * button uses it to choose between opening the connection and starting the transfer.
     */
    private boolean canStart = false;

    /**
     * Names in assets/bins; only the first one is flashed.
     */
    private String[] versionNames;//bin文件名称
    private String macAddress;
    private boolean directUpgrade = false;

    /**
     * Automatic reconnects left after onDisConnect; it starts at 3 and each button press resets it
     * to 5.
     */
    private int retryConnectTimes = 3 ;//失败重连的次数

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_oad_force_update;
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public int setToolbarId() {
        return 0;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public void refreshUI() {

    }

    /**
     * The intent check runs before any view or the server is set up, so a missing MAC finishes the
     * page with oadUpgradeServer still null, which onDestroy allows for. The regular peripheral
     * connection is dropped before the upgrade server is created for the same MAC.
     */
    @Override
    public void init() {
        // 防止手机锁屏导致升级关闭
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showDialog(StringUtils.getString(R.string.prepare_upgrade_server));

        //断开蓝牙 + 停止信息流程
        ServiceUtils.disConnectPeripheral(AppContext.mAppContext);


        //获取mac地址
        macAddress = getIntent().getStringExtra(MACADDRESS);
        if (TextUtils.isEmpty(macAddress)){
            ToastUtils.makeText(this, StringUtils.getString(R.string.unFound_upgrade_device), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        start_upgrade = findViewById(R.id.start_upgrade);
        process = findViewById(R.id.process);

        flikerProgressBar = findViewById(R.id.round_flikerbar);
        setBarProgress(0f);
        start_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnectTimes = 5 ;
                // 尚未开启升级模式
                if (!canStart) {
                    openUpgradeProcess(0);
                } else {
                    // Presses are ignored while a transfer is already running.
                    if(!oadUpgradeServer.isUpgrading()){
                        startUpgrade();
                    }
                }
            }
        });

        oadUpgradeServer = OadUpgradeServer.newInstance(this, BleConstants.OAD_SERVICE, BleConstants.OAD_IMGIBLOCK, BleConstants.OAD_IMGIDENTIFY, macAddress);
        oadUpgradeServer.registerUpgradeListener(this);

        //设置更新包
        try {
            // An IOException is treated like an empty folder: a toast shows and the page closes 2
            // s later without flashing anything.
            versionNames = getAssets().list("bins");
        } catch (IOException e) {
            e.printStackTrace();
            versionNames = new String[]{};
        }

        if (versionNames.length == 0) {
            showToast(StringUtils.getString(R.string.unFound_available_upgrade_bin));
            safeHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
            return;
        }
        // File names are taken in the order AssetManager.list returns them.
        String newversion = versionNames[0];

        //设置当前版本与待升级版本
        String note = "";
        // The target version is the text between the first underscore and the last dot, e.g.
        // "fw_1.2.3.bin" gives "1.2.3"; with no underscore the text starts at index 0.
        if (newversion != null) {
            char[] setDeviceVersion = newversion.toCharArray();
            int lastPoint = newversion.indexOf("_") + 1;
            int lastDot = newversion.lastIndexOf(".");
            note = StringUtils.getString(R.string.upgrade_bin_version) +
                    new String(Arrays.copyOfRange(setDeviceVersion, lastPoint, lastDot));
        }

        // The cached version is cut after its last hyphen, e.g. "dev-2.0" gives "2.0", and goes
        // before the target as "current --> target"; with no cached value only the target is
        // shown.
        String currentVersion = SpCacheManager.getCurrentDeviceVersion(this);
        if (currentVersion != null) {
            char[] ça_ver = currentVersion.toCharArray();
            int lastPoint = currentVersion.lastIndexOf("-") + 1;
            note = StringUtils.getString(R.string.current_bin_version) + new String(Arrays.copyOfRange(ça_ver, lastPoint, ça_ver.length))
                    + " --> " + note;
        }
        process.setText(note);

        AssetLoader loader = new AssetLoader(OadForceUpgradeActivity.this, "bins/" + newversion);
        oadUpgradeServer.setSourceBin(loader);


        //直接进入自动升级
        directUpgrade = getIntent().getBooleanExtra(DIRECT_UPGRADE,false);
        if (directUpgrade){
            showDialog(StringUtils.getString(R.string.prepare_upgrade_server));
            openUpgradeProcess(0);
        }
    }


    /**
     * Waits TIME_OUT (3 s) after the connection is ready, then clears the dialog, resets the bar
     * to 0, locks the button with an in-progress label and starts the transfer.
     */
    private void startUpgrade(){

        safeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelDialog();
                flikerProgressBar.reset();
                setBarProgress(0);
                start_upgrade.setText(StringUtils.getString(R.string.cardGuard_upgrading_no_disconnect));
                start_upgrade.setEnabled(false);

                oadUpgradeServer.startUpgradeProcess();
            }
        },TIME_OUT);



    }

    /**
     * The button is disabled with btnMsg at once and set to enable only after TIME_OUT, so it
     * cannot be pressed again during the first 3 s. Meanwhile the dialog closes, msg is toasted
     * and the server stops.
     */
    private void stopUpgrade(final String msg, final String btnMsg, final boolean enable) {
        safeHandler().post(new Runnable() {
            @Override
            public void run() {
                start_upgrade.setEnabled(false);
                start_upgrade.setText(btnMsg);
            }
        });
        safeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start_upgrade.setEnabled(enable);
            }
        },TIME_OUT);

        cancelDialog();
        showToast(msg);
        oadUpgradeServer.stopUpgrading();
    }


    /**
     * The back key is consumed whether or not an upgrade is running; only the toast depends on the
     * upgrade state.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (oadUpgradeServer.isUpgrading()) {
                ToastUtils.makeText(OadForceUpgradeActivity.this, StringUtils.getString(R.string.cardGuard_upgrading_no_exit), Toast.LENGTH_SHORT).show();
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        cancelDialog();
        String mac = intent.getStringExtra(MACADDRESS);
        Logger.d(TAG, "onNewIntent: mac = " + mac + ",macAddress = " + macAddress);
        if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(macAddress) && mac.equals(macAddress)) {
        }
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        // A broadcast disconnect reopens the upgrade connection after 3 s.
        broadcastEntityList.add(new FFBaseBroadcastEntity("com.sollatix.ACTION_GATT_DISCONNECTED", new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                //开启升级扫描
                openUpgradeProcess(TIME_OUT);
            }
        }));
        return broadcastEntityList;
    }

    @Override
    public void onBackPressed() {
        if (oadUpgradeServer.isUpgrading()) {
            ToastUtils.makeText(this, StringUtils.getString(R.string.cardGuard_upgrading_no_exit), Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未获取到mac地址时升级服务未创建
        if (oadUpgradeServer != null) {
            oadUpgradeServer.destroy();
        }
        Logger.d(TAG, "onDestroy: ");
    }

    @Override
    public void onProgress(final float progress) {
        // progress is a fraction: 0.4567 becomes 45.67, is formatted to "45.7" and is parsed back
        // as 45.7 percent for the bar.
        float currentProgress = Float.parseFloat(format.format(progress * 100));
        setBarProgress(currentProgress);
        // The check uses exact equality, so the verify message appears only when the server
        // reports exactly 1.0.
        if (progress == 1.0f) {
            showDialog(StringUtils.getString(R.string.valid_upgrade_result));
        }
    }

    @Override
    public void onConnectStart() {
        showDialog(StringUtils.getString(R.string.prepare_upgrade_server));
    }

    @Override
    public void onConnectComplete() {
        Logger.d(TAG, "onConnectComplete() called");
        canStart = true;
        startUpgrade();
    }


    /**
     * Status 0 and status 1 close the page, and 1 shows a toast first. Status -1 asks the server
     * to close its process. Status -2 clears canStart and stops with a message while leaving the
     * button enabled. Other values are only logged.
     */
    @Override
    public void onUpgradeStatus(final int status) {
        Logger.d(TAG, "onUpgradeStatus() called with: status = [" + status + "]");
        if (status == 0) {
            clostUpgradePager();
        } else if (status == -1) {
            oadUpgradeServer.closeUpgradeProcess();
        } else if (status == -2) {
            canStart = false;
            stopUpgrade(StringUtils.getString(R.string.open_ble), StringUtils.getString(R.string.ble_closedd), true);
        } else if (status == 1) {
            showToast(StringUtils.getString(R.string.unFound_cardGuard_upgrade_mode_close));
            clostUpgradePager();
        }
    }

    @Override
    public void onDisConnect() {
        Logger.e(TAG, "onDisConnect: 未连接到待升级的心电仪...");
        canStart = false;
        // The post-decrement compares the old value. Starting at 3, the calls that see 3, 2, 1 and
        // 0 lock the button and reconnect after 3 s. The fifth call sees -1, stops for good,
        // re-enables the button and reports the error.
        if(retryConnectTimes-- < 0){
            stopUpgrade(StringUtils.getString(R.string.upgrade_fail_redo), StringUtils.getString(R.string.upgrade_retry), true);
            ToastUtils.makeText(OadForceUpgradeActivity.this,
                    StringUtils.getString(R.string.device_upgrade_error_suggest));
            reportUpgradeError();//上传升级日志
        }else {
            stopUpgrade(StringUtils.getString(R.string.upgrade_fail_redo),StringUtils.getString(R.string.auto_connect), false);
            openUpgradeProcess(TIME_OUT);
        }



    }

    //上传升级错误报告
    private void reportUpgradeError(){
        // The report carries the current epoch milliseconds and the phone's manufacturer and model
        // joined by a colon.
        String time = String.valueOf(System.currentTimeMillis());
        String mobilePhoneModel = Build.MANUFACTURER + ":" + Build.MODEL;

        RetrofitManger.reportUpgradeError(time, mobilePhoneModel);
    }
    //退出OAD 重新连接设备
    private void clostUpgradePager() {

        // After 100 ms the dialog is cleared, the page finishes and the regular connection
        // restarts with no delay. The main screen opens only when the page was not entered through
        // direct upgrade.
        safeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelDialog();

                finish();
                //重新连接设备
                ServiceUtils.startConnectPeripheral(AppContext.mAppContext, 0L);
                if (!directUpgrade) {
                    UIHelper.startMainActivity(OadForceUpgradeActivity.this);
                }
            }
        }, 100);


    }

    //开启升级流程
    private void openUpgradeProcess(long time) {
        // Skips scheduling when isRunning is false and checks it again when the delay ends, so a
        // page that stopped in the meantime does not reopen the server connection.
        if (!isRunning) {
            return;
        }
        safeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    oadUpgradeServer.openUpgradeProcess();
                }
            }
        }, time);
    }

    /**
     * Posted through safeHandler like showDialog, so both are queued rather than run directly;
     * clearing mDialog makes the next showDialog build a new dialog.
     */
    private void cancelDialog() {
        safeHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.cancel();
                }
                mDialog = null;
            }
        });
    }

    /**
     * Reuses the current dialog and only swaps its text; the dialog is shown only while isRunning
     * is true.
     */
    private void showDialog(final String msg) {
        safeHandler().post(new Runnable() {
            @Override
            public void run() {
                //更新dialog消息
                if (mDialog == null) {
                    mDialog = new ProgressDialog(OadForceUpgradeActivity.this, true);
                }
                if (!mDialog.isShowing() && isRunning) {
                    mDialog.show();
                }
                mDialog.setContentText(msg);
            }
        });
    }

    private void setBarProgress(final float progress) {
        safeHandler().post(new Runnable() {
            @Override
            public void run() {
                flikerProgressBar.setProgress(progress);
            }
        });

    }
}
