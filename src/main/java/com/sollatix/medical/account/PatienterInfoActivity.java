/*
 * Collects a patient's admission details (name, bed number, admission number, pacemaker flag,
 * prescribing doctor, order end time) and submits them before an ECG telemetry channel is opened.
 * startWork loads the local user and the HospitalDevice cached under the bound device's serial
 * number, fills the form, applies the required-field rules and fetches the prescriber list. next
 * validates the form, first closes any channel named in the intent, then updateUserInfo posts the
 * user, writes both caches and hands off to MqttWithCheckOrderInterceptor. back returns the
 * outcome to the caller. localHospitalDevice is shared state that several asynchronous callbacks
 * read and change.
 */
package com.sollatix.medical.account;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.BeanUtils;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.medical.MqttWithCheckOrderInterceptor;
import com.sollatix.medical.model.Prescriber;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.CheckOrder;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.custom.FixDateTimePicker;
import com.obdero.custom.dialog.ProgressDialog;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.CellEachView;
import com.obdero.extern.network.RequestExceptionHandler;
import com.obdero.extern.network.SubDataEntity;

import java.util.HashMap;
import java.util.List;

public class PatienterInfoActivity extends BaseActivity {
    private static final String TAG = "PatienterInfoActivity";

    /**
     * Intent extra key; when its value is non-empty, next closes the open channel before
     * submitting anything.
     */
    public static final String EXIST_CHANNEL_ID = "exist_channel_id";
    /**
     * Boolean result extra key; it is true only when the channel request confirms, and false on
     * the back key or when no hospital data was found.
     */
    public static final String PATIENTER_INFO_COMPLETE = "patienter_info_complete";
    /**
     * Result code used for every outcome, so callers must read the PATIENTER_INFO_COMPLETE extra
     * to tell success from cancel.
     */
    public static final int PATIENTER_RESULT_CODE = 99;

    private CellEachView hospitalIdV, departmentV, patienterV, bedIdV, useTimeLong, admissionIdV, prescriberName;
    private CheckBox hasPacemakerCb;
    private ImageView patienterClearIv;
    private ProgressDialog mProgressDialog;
    private User mUser;
    /**
     * Loaded from the cache in startWork, then changed by the check order, the must-item config,
     * the prescriber picker and the submit callback before it is cached again.
     */
    private HospitalDevice localHospitalDevice;
    /**
     * Stays null until a non-empty prescriber list arrives; until then the prescriber button shows
     * a toast asking for manual input.
     */
    private QMUIBottomSheet qmuiBottomSheet;

    /**
     * 处理按钮的显示问题
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is visible while any of the three patient fields holds text. The same
            // watcher is also attached to prescriberName and useTimeLong, so edits there only
            // re-evaluate these three fields.
            if (!TextUtils.isEmpty(patienterV.getEditTextContent())) {
                patienterClearIv.setVisibility(View.VISIBLE);
                return;
            }
            if (!TextUtils.isEmpty(bedIdV.getEditTextContent())) {
                patienterClearIv.setVisibility(View.VISIBLE);
                return;
            }
            if (!TextUtils.isEmpty(admissionIdV.getEditTextContent())) {
                patienterClearIv.setVisibility(View.VISIBLE);
                return;
            }
            patienterClearIv.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Creates the dialog lazily and shows it only while isRunning is true. The text is updated
     * even when the dialog is already showing, so repeated calls act as progress updates. Hiding
     * cancels it only if it is showing.
     */
    private void showProgressDialog(boolean show, String text) {
        if (show) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this, true);
            }
            if (!mProgressDialog.isShowing() && isRunning) {
                mProgressDialog.show();
            }
            mProgressDialog.setContentText(text);
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_medical_patienterinfo_layout;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void findView() {
        setTopTitle("住院信息", 25);
        setTopTitleColor(ContextCompat.getColor(this, R.color.white));
        hospitalIdV = findViewById(R.id.hospital);
        departmentV = findViewById(R.id.department);
        patienterV = findViewById(R.id.patienterName);
        bedIdV = findViewById(R.id.bedId);
        useTimeLong = findViewById(R.id.useTimeLong);
        patienterClearIv = findViewById(R.id.patienter_clear_iv);
        admissionIdV = findViewById(R.id.admissionId);
        hasPacemakerCb = findViewById(R.id.hasPacemakerCb);
        prescriberName = findViewById(R.id.prescriberName);

        // Hidden until a non-empty prescriber list arrives. next checks this visibility, so a
        // hidden prescriber field is never treated as required.
        prescriberName.setVisibility(View.GONE);

        findViewById(R.id.btn_next).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                next();
            }
        });

        // Each setCellEditText call fires textWatcher, and after the third one all fields are
        // empty, so the icon hides itself.
        patienterClearIv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                patienterV.setCellEditText("");
                bedIdV.setCellEditText("");
                admissionIdV.setCellEditText("");
            }
        });

        patienterV.addCellEditTextWatcher(textWatcher);
        bedIdV.addCellEditTextWatcher(textWatcher);
        admissionIdV.addCellEditTextWatcher(textWatcher);
        prescriberName.addCellEditTextWatcher(textWatcher);
        useTimeLong.addCellEditTextWatcher(textWatcher);

        prescriberName.setBtnListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (qmuiBottomSheet != null) {
                    qmuiBottomSheet.show();
                } else {
                    ToastUtils.makeText(PatienterInfoActivity.this, "医生列表未获得，请手动输入");
                }
            }
        });

        useTimeLong.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A null initDateTime lets the picker use its own default. A cached end time is
                // parsed with the same pattern that startWork and doMustItem use to write it.
                int[] initDateTime = null;
                if (localHospitalDevice != null && !TextUtils.isEmpty(localHospitalDevice.getOrderEndTime())) {
                    initDateTime = FFDateUtils.dateString2Number(localHospitalDevice.getOrderEndTime(), "yyyy-MM-dd HH:mm:ss");
                }
                FFDateUtils.showFixDateTimePicker(PatienterInfoActivity.this, initDateTime)
                        .setOnDateTimePickListener(new FixDateTimePicker.OnYearMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        // The picker yields year-month-day hour:minute; seconds are set to 00 to
                        // match the defaults. This text is what next() sends as the order end time.
                        useTimeLong.setSubText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00");
                    }
                }).show();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast. The name is always required,
     * and bed and admission numbers only when mustRepItems says so. An end time must be present,
     * but when it is not required doMustItem has already filled in a next-year date, so this check
     * passes. The prescriber is checked only while that field is visible and required.
     */
    private void next() {
        String patienterName = patienterV.getEditTextContent();
        if (TextUtils.isEmpty(patienterName)) {
            ToastUtils.makeText(this, "请输入姓名");
            return;
        }

        HospitalDevice.MustRepItems mustRepItems = localHospitalDevice.getMustRepItems();

        String bedNumber = bedIdV.getEditTextContent();
        if (TextUtils.isEmpty(bedNumber) && HospitalDevice.MustRepItems.isBedNumberMust(mustRepItems)) {
            ToastUtils.makeText(this, "请输入床位号");
            return;
        }

        String adNumber = admissionIdV.getEditTextContent();
        if (TextUtils.isEmpty(adNumber) && HospitalDevice.MustRepItems.isHospitalNumberMust(mustRepItems)) {
            ToastUtils.makeText(this, "请输入住院号");
            return;
        }
        String useTimeLongText = useTimeLong.getCellSubText();
        if (TextUtils.isEmpty(useTimeLongText)) {
            ToastUtils.makeText(this, "请选择摘机时间");
            return;
        }
        String prescriberNameText = prescriberName.getEditTextContent();
        if (prescriberName.getVisibility() == View.VISIBLE && TextUtils.isEmpty(prescriberNameText) && HospitalDevice.MustRepItems.isPrescriberNameMust(mustRepItems)) {
            ToastUtils.makeText(this, "请输入申请医生");
            return;
        }

        boolean checked = hasPacemakerCb.isChecked();

        String existChannelId = getIntent().getStringExtra(EXIST_CHANNEL_ID);

        Logger.d(TAG, "[医疗版_心电遥测]遥测通道开启信息:" + "patienterName = " + patienterName +
                ",bedNumber = " + bedNumber + ",adNumber = " + adNumber + ",checked = " + checked +
                ",existChannelId = " + existChannelId + ",useTimeLongText = " + useTimeLongText);

        // With an open channel, the update waits for the close callback. A code of 0 continues the
        // submit; any other code shows the message and keeps the user on this screen.
        if (!TextUtils.isEmpty(existChannelId)) {//已开启
            MqttChannelCompat.closeMqttChannel(this, 1, (code, message) -> {
                if (code == 0) {
                    updateUserInfo(patienterName, bedNumber, adNumber, checked, prescriberNameText, useTimeLongText);
                } else {
                    ToastUtils.makeText(mContext, message);
                }
            }, null);
        } else {
            updateUserInfo(patienterName, bedNumber, adNumber, checked, prescriberNameText, useTimeLongText);
        }
    }

    /**
     * The new values are written into mUser before the request is sent, so on failure the
     * in-memory user keeps them while the cache is left unchanged. BeanUtils.beanToMap turns mUser
     * into the request parameters, using the "en." argument.
     */
    private void updateUserInfo(String patienterName, final String bedNumber, final String adNumber, final boolean checked,
                                final String prescriberNameStr, final String useTimeLongText) {
        mUser.setUserName(patienterName);
        mUser.setBedNumber(bedNumber);
        mUser.setHospitalNumber(adNumber);
        mUser.setPacemaker(checked);
        mUser.setPrescriberName(prescriberNameStr);
        HashMap params = new HashMap<>(BeanUtils.beanToMap(this.mUser, "en."));
        showProgressDialog(true, "正在更新患者住院信息");
        // On success the progress dialog is left open, and the interceptor's onMessage callbacks
        // take over its text and visibility.
        RetrofitManger.updateUserInfo(params, new HttpResObserver<SubDataEntity<User>>() {
            @Override
            public void onRequestResult(SubDataEntity<User> result) {
                Logger.d(TAG, "[医疗版_心电遥测]提交患者住院信息成功:" + result.getSubData1());
                // Caches are written only after the server accepts the update. The device record
                // is stored under the bound device's serial number, the same key startWork reads,
                // with order type "1" and the current device SN.
                SpCacheManager.updateBeanCacheInSharedPreferences(mContext, mUser);

                localHospitalDevice.setBedNumber(bedNumber);
                localHospitalDevice.setHospitalNumber(adNumber);
                localHospitalDevice.setPacemaker(checked);
                localHospitalDevice.setPrescriberName(prescriberNameStr);
                localHospitalDevice.setOrderEndTime(useTimeLongText);
                localHospitalDevice.setOrderType("1");
                localHospitalDevice.setMachSn(XUser.getDeviceSn());
                SpCacheManager.setHospitalDevice(mContext, mUser.getBleDevice().getSn(), localHospitalDevice);

                requestMqttChannelWithAddCheckOrder(mUser, localHospitalDevice);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "[医疗版_心电遥测]提交住院信息失败:\n", throwable);
                ToastUtils.makeText(mContext, "提交住院信息失败，" + throwable.message);
                showProgressDialog(false, "");
                return true;
            }
        });
    }

    /**
     * onMessage with null hides the progress dialog and with text shows or updates it. onConfirm
     * closes the screen and reports completion. The interceptor is passed the localHospitalDevice
     * field that the submit callback has just updated and cached.
     */
    private void requestMqttChannelWithAddCheckOrder(User mUser, HospitalDevice hospitalDevice) {
        Logger.d(TAG, "[医疗版_心电遥测]requestMqttChannelWithAddCheckOrder.addCheckOrder()called:");
        MqttWithCheckOrderInterceptor.requestMqttChannelWithAddCheckOrder(this, localHospitalDevice, new MqttWithCheckOrderInterceptor.OnMqttRemoteActionListener() {
            @Override
            public void onConfirm() {
                back(true);
            }

            @Override
            public void onMessage(String msg) {
                showProgressDialog(msg != null, msg);
            }
        });
    }

    /**
     * A null or empty list hides the prescriber field and leaves any earlier sheet untouched.
     * Otherwise each item uses the prescriber name as both label and tag.
     */
    private void setPrescriberList(List<Prescriber> result) {
        if (result != null && result.size() != 0) {
            prescriberName.setVisibility(View.VISIBLE);
            QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
            builder.setTitle("请选择开单医生")
                    .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                        Logger.d(TAG, "开单医生选择:" + result.get(position));
                        prescriberName.setCellEditText(tag);
                        localHospitalDevice.setPreId(result.get(position).getPreId());
                        dialog.dismiss();
                    });
            for (Prescriber prescriber : result) {
                builder.addItem(prescriber.getPrescriberName(), prescriber.getPrescriberName());
            }
            qmuiBottomSheet = builder.build();
        } else {
            prescriberName.setVisibility(View.GONE);
        }
    }

    /**
     * The list is requested by the cached company and department ids. On failure the field is
     * hidden and the error counts as handled, so the prescriber becomes optional for next.
     */
    private void prescriberList() {
        RetrofitManger.prescriberList(localHospitalDevice.getCompanyId(), localHospitalDevice.getDeptId(), new HttpResObserver<List<Prescriber>>() {
            @Override
            public void onRequestResult(List<Prescriber> result) {
                setPrescriberList(result);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "[医疗版_心电遥测]开单医生列表获取失败:\n", throwable);
                prescriberName.setVisibility(View.GONE);
                return true;
            }
        });
    }

    @Override
    public void startWork() {
        // The device record is keyed by the bound BLE device's serial number; the submit callback
        // writes it back under the same key.
        this.mUser = XUser.getLocalUser(this);
        localHospitalDevice = SpCacheManager.getHospitalDevice(this, mUser.getBleDevice().getSn());
        Logger.d(TAG, "[医疗版_心电遥测]startWork()called:localHospitalDevice = [" + localHospitalDevice + "]");

        // Without a cached hospital record the form is never filled. The prompt has only a
        // positive button, and pressing it closes the screen with an incomplete result.
        if (null == localHospitalDevice) {
            new PromptDialog.Builder().setContext(PatienterInfoActivity.this)
                    .setPromptInfoText("未获取到有效的医院信息，无法编辑住院信息及开启心电遥测功能。\n" +
                            "解决办法：可通过重新绑定或更换设备来获取医院信息。")
                    .setContentGravity(Gravity.START)
                    .setNegativeBtnEnable(false)
                    .setPositiveText("我已知道")
                    .setOnPositiveClickListener((view) -> {
                        back(false);
                    })
                    .create()
                    .show();
        } else {

            // A CheckOrder passed in the intent is merged into the cached record before the form
            // is filled, so its values are shown.
            CheckOrder checkOrder = (CheckOrder) getIntent().getSerializableExtra(CheckOrder.class.getName());
            if (checkOrder != null) {
                localHospitalDevice.fill(checkOrder);
            }

            // The cached rules are applied at once; requestDoMustItemIfNeed fetches the rules only
            // when the cache has none, and reapplies them when they arrive.
            doMustItem(localHospitalDevice.getMustRepItems());

            requestDoMustItemIfNeed(localHospitalDevice.getMustRepItems());

            patienterV.setCellEditText(mUser.getUserName());
            hospitalIdV.setCoreText(localHospitalDevice.getCompanyName());
            departmentV.setCoreText(localHospitalDevice.getDeptName());
            bedIdV.setCellEditText(localHospitalDevice.getBedNumber());
            admissionIdV.setCellEditText(localHospitalDevice.getHospitalNumber());
            hasPacemakerCb.setChecked(localHospitalDevice.isPacemaker());
            prescriberName.setCellEditText(localHospitalDevice.getPrescriberName());
            // Because doMustItem has already run, an end time that is not required already holds a
            // next-year date, and this default is skipped. Otherwise an empty end time becomes
            // tomorrow at the top of the current hour; for example, at 14:37 it becomes tomorrow's
            // date with 14:00:00.
            if (TextUtils.isEmpty(localHospitalDevice.getOrderEndTime())) {
                localHospitalDevice.setOrderEndTime(FFDateUtils.getTomorrow("yyyy-MM-dd HH:00:00"));
            }
            useTimeLong.setSubText(localHospitalDevice.getOrderEndTime());
            prescriberList();
        }
    }

    /**
     * The config is requested by the current device SN. A null result is only logged, and errors
     * go to the default handler, so the earlier hints and defaults stay in place.
     */
    private void requestDoMustItemIfNeed(HospitalDevice.MustRepItems mustRepItems) {
        if (mustRepItems == null) {
            RetrofitManger.machCompCheckOrderConfig(XUser.getDeviceSn(), new HttpResObserver<HospitalDevice>() {
                @Override
                public void onRequestResult(HospitalDevice result) {
                    if (result != null) {
                        localHospitalDevice.setMustRepItems(result.getMustRepItems());
                        doMustItem(localHospitalDevice.getMustRepItems());
                    } else {
                        Logger.e(TAG, "[医疗版_心电遥测]requestDoMustItemIfNeed()called error: result == null");
                    }
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                    Logger.e(TAG, "[医疗版_心电遥测]requestDoMustItemIfNeed()called error:", throwable);
                    return super.handlerError(throwable);
                }
            });
        }
    }


    /**
     * Null rules change nothing, so the layout's default hints and visibility remain.
     */
    private void doMustItem(HospitalDevice.MustRepItems mustRepItems) {
        Logger.d(TAG, "doMustItem()called:" + mustRepItems);
        if (mustRepItems != null) {
            admissionIdV.setHint("请输入住院号" + (HospitalDevice.MustRepItems.isHospitalNumberMust(mustRepItems) ? "（必填）" : "（非必填）"));
            prescriberName.setHint("请选择申请医生" + (HospitalDevice.MustRepItems.isPrescriberNameMust(mustRepItems) ? "（必填）" : "（非必填）"));
            // The condition is inverted compared with the two lines above, but it produces the
            // same hint for each case.
            bedIdV.setHint("请输入床位号" + (!HospitalDevice.MustRepItems.isBedNumberMust(mustRepItems) ? "（非必填）" : "（必填）"));

            // When an end time is not required, the picker row is hidden and the end time is
            // replaced with a date one year ahead at the top of the hour. This overwrites any
            // cached or picked value, including when the rules arrive late from the network.
            if (HospitalDevice.MustRepItems.isEndTimeMust(mustRepItems)) {
                useTimeLong.setVisibility(View.VISIBLE);
            } else {
                useTimeLong.setVisibility(View.GONE);
                localHospitalDevice.setOrderEndTime(FFDateUtils.getNextYearDate("yyyy-MM-dd HH:00:00"));
                useTimeLong.setSubText(localHospitalDevice.getOrderEndTime());
            }
        }
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setToolbarColor() {
        return Color.parseColor("#9DBFFF");
    }

    /**
     * The back key never goes back straight away; it always reports an incomplete result through
     * back.
     */
    @Override
    public void onBackPressed() {
        back(false);
    }

    /**
     * Every exit goes through here, so the caller always gets PATIENTER_RESULT_CODE and reads the
     * outcome from the boolean extra.
     */
    private void back(boolean isComplete) {
        Intent intent = new Intent();
        intent.putExtra(PATIENTER_INFO_COMPLETE, isComplete);
        setResult(PATIENTER_RESULT_CODE, intent);
        finishSelf();
    }
}
