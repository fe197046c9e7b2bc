/*
 * Shows the peripheral bound to this phone and lets the user bind or unbind it, start a firmware
 * upgrade, clear its data, or pick a connection parameter. On each onResume, refreshUI reads the
 * device and user from XUser into the labels, then a connection attempt is scheduled after 1500
 * ms. Unbinding starts at showUnbindTip and goes to personUnBind, or in medical mode through a
 * passcode InputDialog to medicalUnbind, which may close the MQTT monitoring channel first. Every
 * successful unbind ends in unBindSuccess, which clears local binding state and finishes the
 * activity. Upgrading either lists local zip firmware for second-generation devices or posts an
 * UpgradeCommand event, setting isClickToUpgradeDevice so a later INTO_UPGRADE_RESULT message can
 * report failure.
 */
package com.sollatix.demo.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.bigkoo.pickerview.OptionsPickerView;
import com.tencent.mars.xlog.Log;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.ConsumEvent;
import com.sollatix.demo.bluetooth.delegate.command.UpgradeCommand;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.BatteryUploader;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.OadUpgradeHelper;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.medical.model.AppMode;
import com.sollatix.medical.model.CloseModel;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.nordic.dfu.FirmwareEditionListDialog;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.zxLab.InputDialog;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MyPeripheralActivity extends FFBaseActivity {

    /**
     * Message code checked in handleMessage; it produces the upgrade-failure toast only after the
     * user has confirmed an upgrade in this activity.
     */
    public static final int INTO_UPGRADE_RESULT = 10;

    private static final String TAG = "MyPeripheralActivity";

    private TextView mTvHardwareVer;
    private TextView mTvBoundPeripheral;
    private View mVUpdate;
    private View mVBoundPeripheral;
    private TextView mTvCurrentUser;
    private TextView mTvBoundSn;
    private TextView mTvBoundMac;

    /**
     * Cached bound device, reloaded by refreshUI and by a tap on the SN label; the upgrade click
     * reads it to decide which upgrade path applies.
     */
    private BleDevice mLocalDevice;

    private User mLocalUser;
    private Dialog cleardataDialog;
    private InputDialog mInputDialog;

    /**
     * Built on first use by checkUpgradeDialog and reused afterwards, so its positive listener is
     * created only once.
     */
    private Dialog upgradeDialog;
    private boolean unBindClick = false;
    /**
     * Locale.US symbols force '.' as the decimal separator, so the text this produces can be read
     * back by Float.parseFloat in showUnbindTip; the pattern keeps two decimals, e.g. 15.998
     * becomes "16.00".
     */
    private final DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));


    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_my_peripheral;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Other message codes reach only the superclass; this one is ignored unless an upgrade was
        // requested from this screen.
        if (msg.what == INTO_UPGRADE_RESULT) {
            if (isClickToUpgradeDevice) {
                showToast(StringUtils.getString(R.string.goto_upgrade_mode_fail));
            }
        }
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        return broadcastEntityList;
    }

    //是否点击了升级设备
    public boolean isClickToUpgradeDevice = false;

    @Override
    public void init() {



        mTvHardwareVer = (TextView) findViewById(R.id.tv_hardware_ver);
        mTvBoundPeripheral = (TextView) findViewById(R.id.tv_bound_peripheral);
        mVUpdate = findViewById(R.id.v_update);
        mVUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both upgrade paths need a live Bluetooth link, so nothing else runs while
                // disconnected.
                if (!BluetoothForwardService.isRealConnected()) {
                    ToastUtils.makeText(MyPeripheralActivity.this, StringUtils.getString(R.string.cardGuard_no_connect), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Second-generation devices choose a zip file from local storage; older devices
                // get no upgrade in market or medical mode and are told they are up to date, while
                // other modes go through the confirmation dialog.
                if (CardioguardDeviceUtils.isSecondGeneration(mLocalDevice)) {
                    showFirmwareEditionDialog();
                } else {
                    if (AppMode.isMarketMode() || AppMode.isMedical()) {
                        ToastUtils.makeText(MyPeripheralActivity.this, StringUtils.getString(R.string.latest), Toast.LENGTH_SHORT).show();
                    } else {
                        checkUpgradeDialog();
                    }

                }
            }
        });
        mVBoundPeripheral = findViewById(R.id.v_bound_peripheral);
        mVBoundPeripheral.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Reads the binding from XUser rather than mLocalDevice, so the choice follows the
                // stored state even if it changed after the last refreshUI.
                if (XUser.getLocalDevice(mContext) != null) {
                    showUnbindTip(StringUtils.getString(R.string.unbind));
                } else {
                    UIHelper.startBluetoothSelectionActivity(mContext);
                }
            }
        });
        mTvCurrentUser = (TextView) findViewById(R.id.tv_current_user);
        mTvBoundSn = (TextView) findViewById(R.id.tv_bound_sn);

        mTvBoundSn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the SN refreshes the cached device; the selection screen opens only when
                // no local user is stored.
                mLocalDevice = XUser.getLocalDevice(mContext);
                if (XUser.getLocalUser(mContext) == null) {
                    UIHelper.startBluetoothSelectionActivity(mContext);
                }
            }
        });
        mTvBoundMac = (TextView) findViewById(R.id.tv_mac_address);

        findViewById(R.id.clearData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCleardataDialog();
            }
        });
        // The parameter row is hidden in market and medical modes, but its click listener below is
        // still attached.
        if (AppMode.isMarketMode() || AppMode.isMedical()) {
            findViewById(R.id.paramSet).setVisibility(View.GONE);
        }
        findViewById(R.id.paramSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showParams();
            }
        });
    }

    private void showParams() {
        // One-element array so the anonymous listener can write the selection despite Java's
        // effectively-final rule for captured locals.
        final int[] defaultSelect = {0};
        List<String> paramList = new ArrayList<>();
        // Each label pairs a hex value with its time at 1.25 ms per unit, e.g. 0x14 = 20 × 1.25 =
        // 25 ms and 0x28 = 40 × 1.25 = 50 ms; the picker reports only the index, 0 to 4.
        paramList.add("0x14[25ms]");
        paramList.add("0x16[27.5ms]");
        paramList.add("0x20[40ms]");
        paramList.add("0x25[46.25ms]");
        paramList.add("0x28[50ms]");

        OptionsPickerView connectParamPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                defaultSelect[0] = options1;
                // The chosen index is saved before BluetoothStewarder.setConnectParams is called.
                SpCacheManager.setSelectedConnectParams(mContext, defaultSelect[0]);
                BluetoothStewarder.setConnectParams();
            }
        }).setTitleText(StringUtils.getString(R.string.connect_params))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        connectParamPicker.setPicker(paramList);

        // The picker always opens on the first entry, not on the index saved earlier.
        connectParamPicker.setSelectOptions(0);

        connectParamPicker.show();
    }

    private void checkUpgradeDialog() {
        if (upgradeDialog == null) {
            upgradeDialog = new PromptDialog.Builder()
                    .setContext(MyPeripheralActivity.this)
                    .setPromptInfoText(StringUtils.getString(R.string.if_goto_upgrade_mode))
                    .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                        @Override
                        public void onClickListener(View v) {
                            // The connection is checked again here because the link can drop while
                            // the dialog is open.
                            if (BluetoothForwardService.isRealConnected()) {
                                // Set before the event is posted so any INTO_UPGRADE_RESULT
                                // message handled after this point will show the failure toast.
                                isClickToUpgradeDevice = true;
                                ConsumEvent event = new ConsumEvent(2);
                                event.command = new UpgradeCommand();
                                // The event carries an UpgradeCommand and is delivered through the
                                // default EventBus to its subscribers.
                                EventBus.getDefault().post(event);
                                OadUpgradeHelper.broadcastDeviceForceIntoUpgrade(mContext, false);
                            } else {
                                ToastUtils.makeText(mContext, StringUtils.getString(R.string.cardGuard_no_connect), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .create();
        }
        if (!upgradeDialog.isShowing()) {
            upgradeDialog.show();
        }
    }

    private void checkCleardataDialog() {
        // Same lazy build-and-reuse pattern as the upgrade dialog; the clear only runs if the
        // device is still connected when the user confirms.
        if (cleardataDialog == null) {
            cleardataDialog = new PromptDialog.Builder()
                    .setContext(MyPeripheralActivity.this)
                    .setPromptInfoText(StringUtils.getString(R.string.if_clear_cardGuard_data))
                    .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                        @Override
                        public void onClickListener(View v) {
                            if (BluetoothForwardService.isRealConnected()) {
                                BluetoothStewarder.clearPeripheralData();
                            } else {
                                ToastUtils.makeText(mContext, StringUtils.getString(R.string.cardGuard_no_connect), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .create();
        }
        if (!cleardataDialog.isShowing()) {
            cleardataDialog.show();
        }
    }

    @Override
    public void refreshUI() {

        // When a device is bound, the SN and MAC labels change only when those values are
        // non-null, so earlier text stays otherwise; the hardware version label is hidden when it
        // is null.
        mLocalDevice = XUser.getLocalDevice(mContext);
        if (mLocalDevice != null) {
            mTvBoundPeripheral.setText(StringUtils.getString(R.string.unbind));
            if (mLocalDevice.getSn() != null)
                mTvBoundSn.setText(StringUtils.getString(R.string.device_sn, mLocalDevice.getSn()));
            if (mLocalDevice.getMacAddress() != null) {
                mTvBoundMac.setVisibility(View.VISIBLE);
                mTvBoundMac.setText(StringUtils.getString(R.string.mac_address, mLocalDevice.getMacAddress()));
            }
            if (mLocalDevice.getHardwareVer() != null) {
                mTvHardwareVer.setVisibility(View.VISIBLE);
                mTvHardwareVer.setText(StringUtils.getString(R.string.bin_version, mLocalDevice.getHardwareVer()));
            } else {
                mTvHardwareVer.setVisibility(View.GONE);
            }
        } else {
            // With no device, every label shows the unbound placeholder, and MAC and hardware
            // version are hidden.
            mTvBoundPeripheral.setText(StringUtils.getString(R.string.bind_cardGuard));
            mTvBoundSn.setText(StringUtils.getString(R.string.unbind_cardGuard));
            mTvBoundMac.setVisibility(View.GONE);
            mTvBoundMac.setText(StringUtils.getString(R.string.unbind_cardGuard));
            mTvHardwareVer.setVisibility(View.GONE);
            mTvHardwareVer.setText(StringUtils.getString(R.string.unbind_cardGuard));
        }
        mLocalUser = XUser.getLocalUser(mContext);
        // The account label changes only when a user with a phone number is stored, so the
        // previous text stays otherwise.
        if (mLocalUser != null && mLocalUser.getUserTel() != null) {
            mTvCurrentUser.setText(StringUtils.getString(R.string.current_account, mLocalUser.getUserTel()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
        // Runs on every resume, after the labels are refreshed, so returning from the selection
        // screen also triggers a connection attempt.
        ServiceUtils.startConnectPeripheral(this, 1500L);
    }

    /**
     * 解绑提示弹框
     *
     * @param title 弹框标题
     */
    private void showUnbindTip(final String title) {
        // Only while connected is the cached flash-use percentage turned into megabytes: percent /
        // 100 × 32764, then / 1024; e.g. 50% gives 16382 and 15.998, shown as "16.00". When
        // disconnected the plain tip is shown.
        if (BluetoothForwardService.isRealConnected()) {
            unBindClick = true;
            unBindClick = false;
            float flashUserPercent = SpCacheManager.findFlashUseredPercent(AppContext.mAppContext);
            float flashSpcacesize= 32764.0f;
            float usedMemory= flashUserPercent/100*flashSpcacesize;
            float usedMemoryM=usedMemory/1024;
            String usedMemoryFormat = df.format(usedMemoryM);
            // The rounded text is parsed back so the test uses the displayed value, e.g. 0.001%
            // gives about 0.0003, formats as "0.00" and falls back to the plain tip.
            float fUsedMemoryTmp = Float.parseFloat(usedMemoryFormat);
            if(fUsedMemoryTmp>0){
                showUnbindTip(title, StringUtils.getString(R.string.cardGuard_unbind_tip2, df.format(usedMemoryM)));
            } else {
                showUnbindTip(title, StringUtils.getString(R.string.cardGuard_unbind_tip));
            }
        } else {
            showUnbindTip(title, StringUtils.getString(R.string.cardGuard_unbind_tip));
        }
    }

    private void showUnbindTip(final String title, final String message) {
        // A new dialog is built on every call; confirming leads in medical mode to passcode entry
        // and in other modes straight to personUnBind.
        new PromptDialog.Builder()
                .setContext(this)
                .setTitleStr(title)
                .setPromptInfoText(message)
                .setOnPositiveClickListener(v -> {
                    if (AppMode.isMedical()) {
                        showInputDialog();
                    } else {
                        personUnBind();
                    }
                })
                .create()
                .show();
    }

    /**
     * 展示输入框dialog
     */
    private void showInputDialog() {
        // The dialog is kept between calls, but its callback is replaced on each show; only a
        // correct code reaches medicalUnbind.
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(this);
        }
        mInputDialog.setCallback(right -> {
            //匹配码正确则解绑
            if (right) {
                medicalUnbind();
            } else {
                ToastUtils.makeText(this, "密码错误,请重新输入!");
            }
        });
        mInputDialog.show();
    }


    private void closeMqttChannel(CloseModel closeModel, boolean needInvokeUnbind) {
        // Code 0 means the channel closed: with needInvokeUnbind the server unbind runs and then
        // the selection screen opens; without it local cleanup runs directly using the SN from the
        // close model. Any other code only shows a failure toast, and the second callback does
        // nothing.
        MqttChannelCompat.closeMqttChannel(closeModel, 3, (code, message) -> {
            if (code == 0) {
                if (needInvokeUnbind) {
                    directUnbind(true);
                } else {
                    unBindSuccess(closeModel.getMachSn(), XUser.getUserKey());
                }
            } else {
                showToast("设备解绑失败！");
            }
        }, () -> {
        });
    }

    private void fillCloseModelAllCLose(CloseModel closeModel, MqttChannel mqttChannel) {
        // Marks the monitoring session for full closure and copies the SN and order id from the
        // channel; the repeat-application flag is set only if a hospital device is cached under
        // that SN.
        closeModel.setCloseOrder(1);
        closeModel.setMachSn(mqttChannel.getDeviceSn());
        closeModel.setCheckId(mqttChannel.getOrderId());
        HospitalDevice hospitalDevice = SpCacheManager.getHospitalDevice(this, closeModel.getMachSn());
        if (hospitalDevice != null) {
            closeModel.setApplyRep(hospitalDevice.getIsRemoteRep());
        }
    }

    private void personUnBind() {
        MqttChannel mqttChannel = SpCacheManager.findBeanCacheInSharedPreferences(this, MqttChannel.class);
        Logger.d(TAG, "[医疗版_心电遥测]personUnBind() called,mqttChannel = " + mqttChannel);
        if (mqttChannel != null) {
            // The stop request's result is only logged; directUnbind below runs right away and
            // does not wait for it or depend on it.
            MqttChannelCompat.closeMqttChannelByStopRtRecApi(mqttChannel.getRecId(), 3,
                    ((code, message) -> Logger.d(TAG, "[医疗版_心电遥测]closeMqttChannelByStopRtRecApi()called result: code = " + code + ",message = " + message)));
        }
        directUnbind(false);
    }

    private void medicalUnbind() {
        MqttChannel mqttChannel = SpCacheManager.findBeanCacheInSharedPreferences(this, MqttChannel.class);
        Logger.d(TAG, "[医疗版_心电遥测]medicalUnbind() called,mqttChannel = " + mqttChannel);
        // Without a cached channel there is no monitoring session, so the plain server unbind is
        // used.
        if (mqttChannel != null) {
            CloseModel closeModel = new CloseModel();
            closeModel.setUnbindMach(1);
            closeModel.setCloseRemote(1);
            closeModel.setRecId(mqttChannel.getRecId());
            // A finished order closes everything at once; an open order asks whether to end
            // monitoring or to swap devices.
            if (mqttChannel.isOrderEnd()) {
                //服务端工单已经完成，不需要选择
                fillCloseModelAllCLose(closeModel, mqttChannel);
                closeMqttChannel(closeModel, false);
            } else {
                //进行中的工单，进行操作选择
                new PromptDialog.Builder()
                        .setContext(this)
                        .setTitleStr("心电仪解绑")
                        .setPromptInfoText("当前正处于心电遥测监护中\n\n您希望解绑后更换心电仪设备继续监测，还是直接解绑结束本次监测？")
                        .setPositiveText("直接解绑")
                        .setNeutralText("更换设备")
                        .setNegativeText("取消")
                        .setNeutralBtnEnable(true)
                        .setOnPositiveClickListener(view -> {
                            // "Direct unbind" fills the full-close fields and, once the channel
                            // closes, only does local cleanup.
                            fillCloseModelAllCLose(closeModel, mqttChannel);
                            closeMqttChannel(closeModel, false);
                        })
                        .setOnNeutralListener(view -> {
                            // "Change device" leaves the full-close fields unset, and after
                            // closing runs the server unbind with need2BindPager true so the
                            // selection screen opens for the new device.
                            closeMqttChannel(closeModel, true);
                        })
                        .create().show();
            }
        } else {
            directUnbind(false);
        }
    }

    private void directUnbind(boolean need2BindPager) {
        BleDevice bleDevice = XUser.getLocalDevice(mContext);
        // If no device is stored, nothing happens and the user gets no message.
        if (bleDevice != null) {
            RetrofitManger.bindDevice(bleDevice, 2, new HttpResObserver<Object>() {
                @Override
                public void onRequestResult(Object body) {
                    // unBindSuccess calls finish(), but that does not stop this method, so the
                    // selection screen below is still started when requested.
                    unBindSuccess(bleDevice.getSn(), XUser.getUserKey());
                    if (need2BindPager) {
                        UIHelper.startBluetoothSelectionActivity(MyPeripheralActivity.this, true);
                    }
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable error) {
                    // Server failures only show the error text; local binding state stays as it
                    // was.
                    showToast(error.getMessage());
                    return true;
                }
            });
        }
    }

    /**
     * Local teardown runs in this order: disconnect, release the fourth-generation binding, remove
     * the stored device, reset the connection-error tip count, drop the per-device medical key
     * (e.g. SN "A1" gives "medical_A1") and the user's download-scope key, re-init the battery
     * uploader, then close the screen.
     */
    private void unBindSuccess(String sn, String userKey) {
        Logger.d(TAG, "[设备绑定]" + sn + " 解绑成功");

        showToast(StringUtils.getString(R.string.cardGuard_unbind_success, sn));

        ServiceUtils.disConnectPeripheral(AppContext.mAppContext);

        //解除4代设备绑定
        BLEDownloadCompat.getInstance().unbindBleDevice();

        XUser.unBindLocalDevice(mContext);
        SpCacheManager.setShowDeviceConnectErrTipCount(AppContext.mAppContext, 0);
        SpCacheManager.removeKey(mContext, "medical_" + sn);
        if (userKey != null) {
            SpCacheManager.removeKey(mContext, userKey + "_downloadScope");
        }
        BatteryUploader.getInstance().init();

        finish();
    }

    /**
     * Set to null on cancel, so the next open builds a new dialog instead of reusing the cancelled
     * one.
     */
    private FirmwareEditionListDialog firmwareEditionDialog;

    private void showFirmwareEditionDialog() {
        if (firmwareEditionDialog == null) {
            firmwareEditionDialog = new FirmwareEditionListDialog(this);
            firmwareEditionDialog.setEditionList(getFirmwareEditionFromExternal());
            firmwareEditionDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(android.content.DialogInterface dialog) {
                    firmwareEditionDialog = null;
                }
            });
            firmwareEditionDialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
                @Override
                public void onShow(android.content.DialogInterface dialog) {
                }
            });
        }
        // The list is read again on every open so newly copied files appear; on the first open it
        // is read twice.
        firmwareEditionDialog.setEditionList(getFirmwareEditionFromExternal());
        if (!firmwareEditionDialog.isShowing()) {
            firmwareEditionDialog.show();
        }
    }

    /**
     * Returns absolute paths of the entries in FileUtils.APP_DIR whose names end in "zip". The
     * match is case-sensitive and does not look at a dot, so "fw.ZIP" is skipped and "fwzip" is
     * included. Only the top level is scanned, and any entry with a matching name is included,
     * whether file or directory.
     */
    private List<String> getFirmwareEditionFromExternal() {
        // 在应用目录下查找zip固件文件
        String dir = FileUtils.APP_DIR;
        File fwDir = new File(dir);
        List<String> data = new ArrayList<>();
        // A missing path, or a path that is not a directory, gives an empty list instead of an
        // error.
        if (!fwDir.exists() || !fwDir.isDirectory()) {
            return data;
        }

        File[] files = fwDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String fileName = pathname.getName();
                // Every entry is logged, including those the filter rejects.
                Log.v(TAG, "[nordic固件升级]fileName=" + fileName + " filePath=" + pathname.getAbsolutePath());
                if (fileName.endsWith("zip")) {
                    return true;
                }
                return false;
            }
        });



        // listFiles returns null when the directory cannot be read, which also yields an empty
        // list.
        if (files == null) {
            return data;
        }
        for (File file : files) {
            data.add(file.getAbsolutePath());
        }
        return data;
    }

}
