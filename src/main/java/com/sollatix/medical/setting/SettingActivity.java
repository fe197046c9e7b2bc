/*
 * Builds a settings screen whose cells open other screens, persist toggles to shared preferences,
 * clear cached ECG files, upload logs, check for app updates and log out. A remote-monitoring
 * switch is shown only in medical mode with a bound device whose hospital configuration allows it.
 * Toggling it opens or closes an MQTT channel, and its checked state mirrors whether a MqttChannel
 * bean is cached in shared preferences. Programmatic state changes go through
 * setRemoteMonitorChecked, which detaches the listener so they never trigger an open or close.
 * onResume dereferences cells assigned in findView, so findView must have run first; a completed
 * patient-info result changes how the next onResume decides the switch's visibility.
 */
package com.sollatix.medical.setting;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.command.LedSettingReadCommand;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.entity.UpdateVer;
import com.sollatix.demo.entity.Verinfo;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.DeviceBindCheck;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.fake.FakeUtils;
import com.sollatix.flavors.TelephonyDelegate;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.medical.MqttWithCheckOrderInterceptor;
import com.sollatix.medical.account.PatienterInfoActivity;
import com.sollatix.medical.model.AppMode;
import com.sollatix.medical.model.CloseModel;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.CheckOrder;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.AboutActivity;
import com.sollatix.redesign.ui.activity.HealthArchivesActivity;
import com.sollatix.redesign.ui.activity.UndisturbSettingActivity;
import com.sollatix.redesign.zxLab.InputDialog;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.ProgressDialog;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.CellEachView;
import com.obdero.extern.network.RequestExceptionHandler;
import com.obdero.extern.network.TransformerFactory;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

/**
 * Relies on inherited members used here but not declared in this class: mContext, isRunning,
 * safeHandler() and showToast(), plus the findView and setLayoutId hooks it overrides.
 */
public class SettingActivity extends BaseActivity {
    public static final String TAG = "SettingActivity";
    /**
     * Guards checkUpdate against overlapping requests; it is cleared on both the success and the
     * error path, so one failed request never blocks later checks.
     */
    private boolean isCheckUpdate = false;
    private CellEachView mRemoteMonitor;
    private CellEachView mMqttLog;
    private CellEachView mProgressCell;
    private CellEachView mDeviceCell;
    private CellEachView mMultiLeadCell;
    private Button btn_more_setting;
    private LinearLayout more_setting_container;

    private CellEachView fakeDataCell;
    /**
     * Time of the last confirmed log upload. Starting at 0 means the first click always passes the
     * five-minute throttle, because the current time minus 0 is far larger than 300000 ms.
     */
    private long lastUploadLogClickTime = 0L;
    /**
     * Set to true right after the LED setting read command is dispatched, and back to false when
     * its response arrives.
     */
    boolean isReading;
    private MqttChannel suspectedAvailableMqttChannel;
    /**
     * Set by onActivityResult when patient info was completed, and consumed exactly once by the
     * following onResume.
     */
    private boolean resumeAfterOnActivityResult = false;

    /**
     * Created lazily and reused for both password purposes; its callback is replaced on every
     * show, so only the latest purpose is acted on.
     */
    private InputDialog mInputDialog;
    private CellEachView mHomeScreenon;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    /**
     * The multi-lead cell is shown only for a bound multi-lead device. It is checked when the
     * stored ECG line count is above 1: a stored count of 1 leaves it unchecked.
     */
    private void initMultiLeadCell() {
        BleDevice localDevice = XUser.getLocalDevice(this);
        if (localDevice != null && CardioguardDeviceUtils.isMultiLead(localDevice)) {
            mMultiLeadCell.setVisibility(View.VISIBLE);
            mMultiLeadCell.setChecked(SpCacheManager.getMultiDeviceEcgLineCount(this) > 1);
        } else {
            mMultiLeadCell.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMultiLeadCell();
        BleDevice localDevice = XUser.getLocalDevice(this);
        // Hidden first so the switch stays hidden without a device or outside medical mode;
        // machCompConfig or localHospitalDevice may reveal it again, the former asynchronously.
        mRemoteMonitor.setVisibility(View.GONE);
        if (null == localDevice) {
            mDeviceCell.setCoreText(StringUtils.getString(R.string.bind_cardGuard));
            setRemoteMonitorChecked(false);
        } else {
            mDeviceCell.setCoreText(StringUtils.getString(R.string.mine_cardGuard));
            if (AppMode.isMedical()) {
                Logger.d(TAG, "[医疗版_心电遥测]resumeAfterOnActivityResult = " + resumeAfterOnActivityResult);
                // After a completed patient-info result, the cached hospital device decides
                // visibility instead of a network query. Clearing the flag first makes the next
                // resume query the server again.
                if (resumeAfterOnActivityResult) {
                    resumeAfterOnActivityResult = false;
                    localHospitalDevice();
                } else {
                    machCompConfig(localDevice.getSn());
                }
                // The switch's checked state is derived only from whether a MqttChannel bean is
                // cached, not from the server response.
                setRemoteMonitorChecked(SpCacheManager.findBeanCacheInSharedPreferences(this, MqttChannel.class) != null);
            }
        }
    }

    /**
     * Asks the server for the device's check-order configuration. On success, visibility follows
     * canShowRemoteMqttSwitch on the response. On error, it falls back to the cached
     * HospitalDevice but only ever shows the switch; it is already hidden by onResume otherwise.
     */
    private void machCompConfig(String sn) {
        // This cached value is only logged; the error handler re-reads the cache itself.
        HospitalDevice hospitalDevice = SpCacheManager.getHospitalDevice(mContext, sn);
        Logger.d(TAG, "[医疗版_心电遥测]machCompCheckOrderConfig()called localHospitalDevice: " + hospitalDevice);
        RetrofitManger.machCompCheckOrderConfig(sn, new HttpResObserver<HospitalDevice>() {
            @Override
            public void onRequestResult(HospitalDevice result) {
                if (HospitalDevice.canShowRemoteMqttSwitch(result)) {
                    Logger.d(TAG, "[医疗版_心电遥测]machCompCheckOrderConfig()called result: " + result);
                    mRemoteMonitor.setVisibility(View.VISIBLE);
                } else {
                    mRemoteMonitor.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG,"[医疗版_心电遥测]machCompCheckOrderConfig()called error:",throwable);
                HospitalDevice localHospitalDevice = SpCacheManager.getHospitalDevice(mContext, sn);
                if (HospitalDevice.canShowRemoteMqttSwitch(localHospitalDevice)) {
                    mRemoteMonitor.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void startWork() {
    }

    /**
     * Routes every plain click through multiClickListener, dispatched by view id. Each toggle is
     * given its stored value before its listener is attached, so this initialisation does not
     * write the preference back or send a broadcast.
     */
    @Override
    public void findView() {
        setTopTitle("系统设置");
        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
        mDeviceCell = (CellEachView) findViewById(R.id.cell_device);

        mProgressCell = (CellEachView) findViewById(R.id.cell_clear_cache);
        more_setting_container = (LinearLayout) findViewById(R.id.more_setting_container);
        btn_more_setting = (Button) findViewById(R.id.btn_more_setting);
        findViewById(R.id.cell_health_archives).setOnClickListener(multiClickListener);
        findViewById(R.id.cell_undisturb).setOnClickListener(multiClickListener);
        findViewById(R.id.cell_app_update).setOnClickListener(multiClickListener);
        findViewById(R.id.cell_log_upload).setOnClickListener(multiClickListener);
        findViewById(R.id.btn_logout).setOnClickListener(multiClickListener);
        findViewById(R.id.cell_systerm_setting).setOnClickListener(multiClickListener);

        findViewById(R.id.cell_app_restart).setOnClickListener(multiClickListener);
        findViewById(R.id.cell_app_version).setOnClickListener(multiClickListener);
        findViewById(R.id.cell_ble_restart).setOnClickListener(multiClickListener);
        btn_more_setting.setOnClickListener(multiClickListener);
        mDeviceCell.setOnClickListener(multiClickListener);
        mProgressCell.setOnClickListener(multiClickListener);

        // Long press shows the phone's device flag
        findViewById(R.id.cell_systerm_setting).setOnLongClickListener(v -> {
            new PromptDialog.Builder()
                    .setContext(SettingActivity.this)
                    .setTitleStr("手机信息")
                    .setPromptInfoText("IMEI:   " + TelephonyDelegate.getDeviceFlag(this))
                    .setNegativeBtnEnable(false)
                    .create().show();

            // Returning true consumes the long press, so the cell's normal click, which opens the
            // password dialog, is not also triggered.
            return true;
        });

        mRemoteMonitor = findViewById(R.id.cell_remoteMonitor);
        mMqttLog = findViewById(R.id.cell_mqtt_open);
        mMqttLog.setChecked(SpCacheManager.getMqttLogEnable(this));
        mMqttLog.setOnCheckedChangeListener((cellEachView, checked, isPressed) -> {
            SpCacheManager.setMqttLogEnable(this, checked);
            // The local broadcast lets in-process receivers re-read the MQTT log flag that was
            // just saved.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com_zenihealth_mqtt_log_enable"));
        });
        fakeDataCell = findViewById(R.id.cell_fake_data);
        fakeDataCell.setOnClickListener(multiClickListener);
        // The fake-data cell is offered only in medical developer mode; its click opens FakeUtils'
        // selector.
        if (AppMode.isMedicalDevMode(this)) {
            fakeDataCell.setVisibility(View.VISIBLE);
        } else {
            fakeDataCell.setVisibility(View.GONE);
        }

        mHomeScreenon = findViewById(R.id.home_page_keep_screenon);
        // The keep-screen-on preference defaults to off when nothing is stored.
        mHomeScreenon.setChecked(SpCacheManager.isHomeKeepScreenOn(this, false));
        mHomeScreenon.setOnCheckedChangeListener((cellEachView, checked, isPressed) -> {
            SpCacheManager.setHomeKeepScreenOn(this, checked);
        });

        mMultiLeadCell = findViewById(R.id.cell_multi_lead_show);
        // Stores the device's full line count from CardioguardDeviceUtils.getCount() when checked
        // and 1 when unchecked; initMultiLeadCell reads this back with the "> 1" test.
        mMultiLeadCell.setOnCheckedChangeListener((cellEachView, checked, isPressed) -> {
            SpCacheManager.setMultiDeviceEcgLineCount(this, checked ? CardioguardDeviceUtils.getCount() : 1);
        });
    }

    /**
     * When the hospital device asks for reports (isRemoteRep == 1), it closes with a CloseModel
     * built from the cached channel and flagged with applyRep 1; otherwise it does a plain close.
     * Both paths use end reason 1 and show failure tips.
     */
    private void mqttCheckClose(boolean isRemoteRep) {
        if (isRemoteRep) {
            CloseModel closeModel = CloseModel.from(SpCacheManager.findBeanCacheInSharedPreferences(this, MqttChannel.class));
            closeModel.setApplyRep(1);
            endAndApplyRep(closeModel, true, 1);
        } else {
            closeMqttChannel(true, 1);
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.medical_activity_setting;
    }

    /**
     * Acts only on user presses. Turning on requests a channel. Turning off while both a hospital
     * device and a channel are cached and the order has not ended shows a three-way confirmation.
     * If the order has ended, it closes directly. If either cache entry is missing, it does a
     * plain close without a report.
     */
    private final CellEachView.OnCheckedChangeListener onCheckedChangeListener = (cellEachView, checked, isPressed) -> {
        Logger.d(TAG, "[医疗版_心电遥测]开启远程心电遥测监护模式:checked = [" + checked + "],isPressed = [" + isPressed + "]");
        if (isPressed) {
            if (checked) {
                requestMqttChannel(true);
            } else {
                HospitalDevice localHospitalDevice = SpCacheManager.getHospitalDevice(this, XUser.getDeviceSn());
                MqttChannel mqttChannel = SpCacheManager.findBeanCacheInSharedPreferences(this, MqttChannel.class);
                if (localHospitalDevice != null && mqttChannel != null) {
                    if (!mqttChannel.isOrderEnd()) {
                        SpanUtils utils = new SpanUtils(SettingActivity.this);
                        utils.append("当前正处于心电遥测监护中，请您确定是否结束本次监测？\n\n");
                        utils.append("注意事项:\n").setBold().setFontSize(12, true);
                        utils.append("1.若需要").setFontSize(12, true).append("修改用户床位号").setForegroundColor(Color.RED).setFontSize(12, true).append("等住院信息，请点击下方“修改信息”按钮\n").setFontSize(12, true);
                        utils.append("2.若需要").setFontSize(12, true).append("解决心电仪连接失败、未在中央端显示").setForegroundColor(Color.RED).setFontSize(12, true).append("等问题，请尝试重启心电仪和手机").setFontSize(12, true);

                        new PromptDialog.Builder()
                                .setContext(SettingActivity.this)
                                .setTitleStr("关闭心电遥测")
                                .setTitleTextSize(22)
                                .setPositiveText("结束监测")
                                .setNeutralText("修改信息")
                                .setNegativeText("取消")
                                .setPromptInfoText(utils.create())
                                .setNeutralBtnEnable(true)
                                .setContentGravity(Gravity.START)
                                .setOnPositiveClickListener(v -> {
                                    // Ending monitoring from the dialog follows the same
                                    // report-or-plain choice as the ended-order branch.
                                    mqttCheckClose(localHospitalDevice.getIsRemoteRep() == 1);
                                })
                                .setOnNeutralListener(v -> {
                                    // Editing the check order leaves the channel open. If no order
                                    // is found, the switch is restored to checked, because the
                                    // user's press had already unchecked it.
                                    showRequestMqttChannelDialog(true, "在查询遥测检查单信息，请稍等！");
                                    MqttWithCheckOrderInterceptor.queryCheckOrder("1", XUser.getDeviceSn(), new MqttWithCheckOrderInterceptor.OnCheckOrderGetterCallback() {
                                        @Override
                                        public void onCallback(CheckOrder order, int status) {
                                            showRequestMqttChannelDialog(false, "");
                                            if (order != null) {
                                                UIHelper.editCheckOrder(SettingActivity.this, order);
                                            } else {
                                                showToast("未查询到有效检查单信息");
                                                setRemoteMonitorChecked(true);
                                            }
                                        }
                                    });
                                })
                                .setOnNegativeClickListener(v -> {
                                    // Cancelling re-checks the switch, since the press that opened
                                    // this dialog had already turned it off visually.
                                    setRemoteMonitorChecked(true);
                                })
                                .create()
                                .show();
                    } else {
                        mqttCheckClose(localHospitalDevice.getIsRemoteRep() == 1);
                    }
                } else {
                    mqttCheckClose(false);
                }
            }
        }
    };


    /**
     * Detaching the listener around setChecked means a programmatic change never reaches
     * onCheckedChangeListener, so syncing the UI cannot open or close a channel. The null check
     * covers calls made before findView has assigned the cell.
     */
    final void setRemoteMonitorChecked(boolean checked) {
        if (mRemoteMonitor != null) {
            mRemoteMonitor.setOnCheckedChangeListener(null);
            mRemoteMonitor.setChecked(checked);
            mRemoteMonitor.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the patient-info result code is handled; requestCode is not checked.
        if (resultCode == PatienterInfoActivity.PATIENTER_RESULT_CODE) {
            // 检查单配置完成
            boolean patienterInfoComplete = data != null && data.getBooleanExtra("patienter_info_complete", false);
            if (patienterInfoComplete) {
                // onActivityResult is delivered before onResume, so the flag is already set when
                // the resume logic reads it.
                resumeAfterOnActivityResult = true;
            } else {
                // 遥测检查单没有配置完成
                setRemoteMonitorChecked(false);
            }
        }
    }

    /**
     * Sets visibility purely from the cached hospital device for the current SN; unlike
     * machCompConfig's error path, this also hides the switch when the cache does not allow it.
     */
    private void localHospitalDevice() {
        HospitalDevice localHospitalDevice = SpCacheManager.getHospitalDevice(
                mContext, XUser.getDeviceSn());
        if (HospitalDevice.canShowRemoteMqttSwitch(localHospitalDevice)) {
            mRemoteMonitor.setVisibility(View.VISIBLE);
        } else {
            mRemoteMonitor.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress dialog, then starts the order-checked MQTT flow 500 ms later through
     * safeHandler. A non-null message from the flow shows or updates the dialog text, and a null
     * one dismisses it. onConfirm re-syncs the switch with the cached channel.
     */
    private void requestMqttChannel(boolean isOpen) {
        showRequestMqttChannelDialog(true, "在查询遥测检查单信息，请稍等！");
        safeHandler().postDelayed(() -> MqttWithCheckOrderInterceptor.startRemoteMqttWithOrderCheck(
                SettingActivity.this,
                "1",
                XUser.getDeviceSn(),
                new MqttWithCheckOrderInterceptor.OnMqttRemoteActionListener() {
                    @Override
                    public void onMessage(String message) {
                        showRequestMqttChannelDialog(message != null, message);
                    }

                    @Override
                    public void onConfirm() {
                        setRemoteMonitorChecked(SpCacheManager.findBeanCacheInSharedPreferences(SettingActivity.this, MqttChannel.class) != null);
                    }
                }), 500);
    }

    /**
     * Shows a retry dialog for a failed open or close. For a close, retry repeats closeMqttChannel
     * with the same end reason; for an open, it re-requests the channel.
     */
    private void doMqttChannelFail(String msg, boolean isCloseEdit, int endReason) {
        String title = isCloseEdit ? "遥测通道关闭失败" : "遥测通道开启失败";
        String positiveText = "重试";
        String negativeText = "取消";
        showCommonDialog(title, msg, v -> {
            if (isCloseEdit) {
                closeMqttChannel(true, endReason);
            } else {
                requestMqttChannel(false);
            }
        }, v -> {
        }, positiveText, negativeText, 17);
    }

    /**
     * Closes the channel and applies for a report. A result of -1 is treated as failure: with tips
     * enabled, it toasts and offers a retry that calls this method again with the same arguments.
     * The switch stays checked only on -1, and the progress dialog is dismissed 1000 ms later in
     * every case.
     */
    private void endAndApplyRep(CloseModel closeModel, boolean closeTips, int endReason) {
        Logger.d(TAG, "[应用日志]endAndApplyRep()called,closeModel = " + closeModel);
        MqttChannelCompat.closeMqttChannel(closeModel, 1, (result, message) -> {
            if (result == -1 && closeTips) {
                ToastUtils.makeText(SettingActivity.this.mContext, message);
                String title = "关闭遥测并申请报告失败";
                String positiveText = "重试";
                String negativeText = "取消";
                showCommonDialog(title, message, (v) -> {
                    endAndApplyRep(closeModel, closeTips, endReason);
                }, v -> {
                }, positiveText, negativeText, 17);
            }
            setRemoteMonitorChecked(result == -1);
            showRequestMqttChannelDialogDelegate(false, "", 1000);
        }, () -> showRequestMqttChannelDialog(true, "正在关闭遥测并申请报告"));
    }

    /**
     * Plain close with the given end reason. A -1 result with tips enabled routes to
     * doMqttChannelFail for a retry; the switch ends checked only on -1. The last lambda shows the
     * closing progress text.
     */
    private void closeMqttChannel(boolean closeTips, int endReason) {
        MqttChannelCompat.closeMqttChannel(mContext, endReason, (result, message) -> {
            if (result == -1 && closeTips) {
                ToastUtils.makeText(SettingActivity.this.mContext, message);
                doMqttChannelFail(message, true, endReason);
            }
            setRemoteMonitorChecked(result == -1);
            showRequestMqttChannelDialogDelegate(false, "", 1000);
        }, () -> showRequestMqttChannelDialog(true, "正在关闭远程心电遥测功能"));
    }

    /**
     * Defers the show or hide by delay milliseconds through safeHandler, so a result dialog or
     * toast can appear before the progress dialog closes.
     */
    private void showRequestMqttChannelDialogDelegate(boolean isShow, String message, int delay) {
        safeHandler().postDelayed(() -> showRequestMqttChannelDialog(isShow, message), delay);
    }

    private ProgressDialog mProgressDialog;

    /**
     * Creates the progress dialog lazily and shows it only while isRunning is set. The text is
     * updated on every call, so repeated calls while it is showing just change the message. Hiding
     * is a no-op when the dialog was never created or is not showing.
     */
    final void showRequestMqttChannelDialog(boolean isShow, String message) {
        if (isShow) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this, true);
            }
            if (!mProgressDialog.isShowing() && isRunning) {
                mProgressDialog.show();
            }
            mProgressDialog.setContentText(message);
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }


    /**
     * A single dispatcher shared by every clickable cell, chosen by view id.
     */
    private final OnMultiClickListener multiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            switch (v.getId()) {
                case R.id.cell_health_archives:
                    startActivity(new Intent(SettingActivity.this, HealthArchivesActivity.class));
                    break;
                case R.id.cell_systerm_setting:
                    // Opening system settings first requires the password dialog, using event 1.
                    showLogoutPsdInputDialog(1);
                    break;
                case R.id.cell_undisturb:
                    onUndisturbClick();
                    break;
                case R.id.btn_more_setting:
                    // Revealing the extra settings hides the button itself, so the section stays
                    // expanded for the life of this screen.
                    btn_more_setting.setVisibility(View.GONE);
                    more_setting_container.setVisibility(View.VISIBLE);
                    break;
                case R.id.cell_app_version:
                    startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                    break;
                case R.id.cell_app_update:
                    checkUpdate();
                    break;
                case R.id.cell_log_upload:
                    showUploadLogDialog();
                    break;
                case R.id.cell_app_restart:
                    UIHelper.appRestart();
                    break;
                case R.id.cell_ble_restart:
                    // If the Bluetooth stack cannot be restarted from the app, the system
                    // Bluetooth settings are opened instead.
                    boolean canReStartBle = BluetoothStewarder.reStartBle();
                    Logger.d(TAG, "[应用日志]点击蓝牙重启,canReStartBle = " + canReStartBle);
                    if (!canReStartBle) {
                        UIHelper.openBleSetting(SettingActivity.this);
                    }
                    break;
                case R.id.cell_device:
                    onDeviceClick();
                    break;
                case R.id.cell_clear_cache: {
                    // The cell spinner runs until clearCache finishes under
                    // TransformerFactory.applySchedulers; the subscriber then stops it and shows
                    // the completion toast.
                    mProgressCell.progress(true);
                    Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                        clearCache();
                        emitter.onNext(true);
                        emitter.onComplete();
                    }).compose(TransformerFactory.applySchedulers()).subscribe(progress -> {
                        try {
                            mProgressCell.progress(false);
                            ToastUtils.makeText(mContext, StringUtils.getString(R.string.clear_complete));
                        } catch (Exception e) {
                        }
                    });
                }
                break;
                case R.id.btn_logout:
                    logout();
                    break;
                case R.id.cell_fake_data:
                    FakeUtils.showAssertSelector(SettingActivity.this);
                    break;
            }
        }
    };

    /**
     * Sends the installed version code, then compares the server's Verinfo against the installed
     * version name with isBiggerCur. The upgrade screen opens only when the server version is
     * newer; a missing Verinfo is reported as "latest".
     */
    private void checkUpdate() {
        if (isCheckUpdate) return;
        isCheckUpdate = true;
        RetrofitManger.appVerCheck(String.valueOf(AppUtils.getVersionCode(this)), new HttpResObserver<UpdateVer>() {
            @Override
            public void onRequestResult(UpdateVer result) {
                Logger.d(TAG, "checkUpdate()called:\n" + result.toString());
                Verinfo verInfo = result.getVerInfo();
                if (verInfo != null && verInfo.isBiggerCur(AppUtils.getVersionName(SettingActivity.this))) {
                    UIHelper.startUpgradeActivity(SettingActivity.this, result.getVerInfo());
                } else {
                    ToastUtils.makeText(SettingActivity.this, StringUtils.getString(R.string.latest));
                }
                isCheckUpdate = false;
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                ToastUtils.makeText(SettingActivity.this, throwable.message);
                isCheckUpdate = false;
                return true;
            }
        });
    }

    /**
     * Deletes the zip file and origin directory, then the database row, for each stored segment
     * whose segment_status is 3. It then removes the disk cache, PDF report, logs and upgrade
     * cache directories. Each result is only logged, so one failed deletion does not stop the
     * rest, and an empty query result skips the loop.
     */
    private void clearCache() {
        List<ECGSegmentData> query = LocalECGSegmentDataSQLManger.getInstance().query("segment_status=?", new String[]{String.valueOf(3)}, null, null);
        for (ECGSegmentData segmentData : query) {
            boolean zipDelResult = FileUtils.deleteFile(segmentData.getCacheZipFilePath());
            boolean originDelResult = FileUtils.deleteFile(segmentData.getCacheOriginDir());
            long dbDelResult = LocalECGSegmentDataSQLManger.getInstance().delete(segmentData, true);
            Logger.d(TAG, "data[" + segmentData.getStartTimestamp() + "]删除：zipDelResult = " + zipDelResult + ",originDelResult = " + originDelResult + ",dbDelResult = " + dbDelResult);
        }
        boolean disCacheDelResul = FileUtils.deleteFile(FileUtils.getDiskCacheDir());
        Logger.d(TAG, "disCacheDelResul = " + disCacheDelResul);
        boolean pdfCacheDelResul = FileUtils.deleteFile(FileUtils.getPdfReportDirPath());
        Logger.d(TAG, "pdfCacheDelResul = " + pdfCacheDelResul);
        boolean logsDelResult = FileUtils.deleteFile(FileUtils.getLogsDir());
        Logger.d(TAG, "logsDelResult = " + logsDelResult);
        boolean upgradeDelResult = FileUtils.deleteFile(FileUtils.UPGRADE_CACHE);
        Logger.d(TAG, "upgradeDelResult = " + upgradeDelResult);
    }

    /**
     * Throttles uploads to one per five minutes (300000 ms). The timestamp is recorded only on
     * confirm, so cancelling does not start the cooldown. Example: confirm at time t; a click at
     * t+4 min gets the rest toast, and a click at t+5 min is allowed.
     */
    private void showUploadLogDialog() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastUploadLogClickTime < 5 * 60 * 1000L) {
            ToastUtils.makeText(this, "请休息一会再来吧。");
            return;
        }
        showCommonDialog(null, "是否立即开始上传log文件？", v -> {
            Logger.d(TAG, "[应用日志]手动上传日志文件");
            lastUploadLogClickTime = currentTimeMillis;
            Logger.uploadOnceImmediately(true);
        }, v -> {
        }, null, null, 17);
    }

    /**
     * One prompt dialog is shared by the retry, failure and upload prompts; a later call replaces
     * whatever content is showing.
     */
    private PromptDialog commonInfoDialog;

    /**
     * Reuses the shared dialog: it shows it only while isRunning is set and it is not already
     * visible, then always overwrites the title, text, gravity, button labels and listeners. Null
     * labels default to yes and no, and a null listener disables its button.
     */
    private void showCommonDialog(String title, CharSequence message, DialogInterface.OnPositiveButtonListener onPositiveButtonListener, DialogInterface.OnNegativeButtonListener onNegativeButtonListener, String positiveText, String negativeText, int gravity) {
        if (commonInfoDialog == null) {
            commonInfoDialog = new PromptDialog.Builder().setContext(mContext).create();
        }
        if (isRunning && !commonInfoDialog.isShowing()) {
            commonInfoDialog.show();
        }
        commonInfoDialog.setTitleStr(title);
        commonInfoDialog.setPromptInfoGravity(gravity);
        commonInfoDialog.setPromptInfoText(message);
        commonInfoDialog.setPositivityBtnText(positiveText == null ? "是" : positiveText);
        commonInfoDialog.setNegativeText(negativeText == null ? "否" : negativeText);
        commonInfoDialog.setOnPositiveClickListener(onPositiveButtonListener);
        commonInfoDialog.setOnNegativeClickListener(onNegativeButtonListener);
        commonInfoDialog.setPositiveBtnEnable(onPositiveButtonListener != null);
        commonInfoDialog.setNegativeBtnEnable(onNegativeButtonListener != null);
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    /**
     * Works only with a connected device. It reads the LED setting from the device, stores the
     * begin and end times and the status (state 1 means enabled), then opens
     * UndisturbSettingActivity, so that screen starts from the device's current values.
     */
    private void onUndisturbClick() {
        if (BluetoothForwardService.isRealConnected()) {
            BluetoothStewarder.excuteCommand(new LedSettingReadCommand(new LedSettingReadCommand.Callback() {
                @Override
                public void onResponse(int state, int beginTime, int endTime) {
                    isReading = false;
                    SpCacheManager.setUndisturbTime(SettingActivity.this, beginTime, endTime);
                    SpCacheManager.changeDisturbStatus(SettingActivity.this, state == 1);
                    Intent intent = new Intent(SettingActivity.this, UndisturbSettingActivity.class);
                    startActivity(intent);
                }
            }));
            isReading = true;
        } else {
            showToast("当前未连接设备，无法设置勿扰模式");
        }
    }

    private void onDeviceClick() {
        // DeviceBindCheck decides what happens for the bound device or for a null one when nothing
        // is bound.
        BleDevice localDevice = XUser.getLocalDevice(this);
        DeviceBindCheck.check(this, localDevice);
    }

    /**
     * Asks for confirmation first. In medical mode, logging out additionally needs the password
     * and a successful MQTT close; otherwise UIHelper.logout runs directly.
     */
    private void logout() {
        new PromptDialog.Builder()
                .setContext(SettingActivity.this)
                .setPromptInfoText(StringUtils.getString(R.string.makeSure_login_out))
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        if (AppMode.isMedical()) {
                            showLogoutPsdInputDialog(0);
                        } else {
                            UIHelper.logout();
                        }
                    }
                }).create().show();
    }

    /**
     * Event 0 logs out and event 1 opens system settings; any other value does nothing after a
     * correct password. For logout, the channel is closed with end reason 2, and the server logout
     * is sent only when that close returns 0. Any other result keeps the user signed in with a
     * toast asking them to turn off remote monitoring first.
     */
    private void showLogoutPsdInputDialog(final int psdInputEvent) {
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(this);
        }
        mInputDialog.setCallback(verifyRight -> {
            if (verifyRight) {
                if (psdInputEvent == 0) {
                    MqttChannelCompat.closeMqttChannel(mContext, 2, new MqttChannelCompat.OnMqttChannelListener() {
                        @Override
                        public void onMqttChannel(int result, String msg) {
                            if (result == 0) {
                                RetrofitManger.logout(null, new HttpResObserver<Object>() {
                                    @Override
                                    public void onRequestResult(Object result) {
                                        Logger.d(TAG, "[应用日志]退出登录成功！！！");
                                        UIHelper.logout();
                                    }

                                    @Override
                                    public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                        ToastUtils.makeText(SettingActivity.this, "退出登录失败：[" + throwable.code + throwable.message + "]");
                                        Logger.e(TAG, "[应用日志]退出登录失败：", throwable);
                                        return true;
                                    }
                                });
                            } else {
                                showToast("账号退出失败，请先关闭心电遥测功能！");
                            }
                        }
                    });
                } else if (psdInputEvent == 1) {
                    // Opens the platform's system settings screen through the standard
                    // ACTION_SETTINGS intent.
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
            } else {
                showToast("密码错误");
            }
        });
        mInputDialog.show();
    }
}
