/*
 * Settings screen that binds each preference cell to an action. The actions are switches saved
 * through SpCacheManager, jumps to other screens, a background purge of cached ECG data, an
 * app-version check, logout with confirmation, and a Bluetooth read of the device's do-not-disturb
 * window before its editor opens. findView sets up every view once and takes the starting checked
 * and visible states from cached preferences, the bound device serial and the app mode. onResume
 * refreshes the notification cell, and onClick dispatches on the view id. The flags isCheckUpdate
 * and isReading stop a second version check or device read from starting while one is still
 * pending. One PromptDialog is shared through showCommondDialog.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.OptionsPickerView;
import com.getui.GTHelper;
import com.igexin.sdk.PushManager;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.command.LedSettingReadCommand;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.ServerECGDataSQLManger;
import com.sollatix.demo.entity.UpdateVer;
import com.sollatix.demo.entity.Verinfo;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.account.ModifyPasswordActivity;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.NotiHelper;
import com.sollatix.demo.utils.StableDirectionUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.watch.WatcherFactory;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.CellEachView;
import com.obdero.extern.network.RequestExceptionHandler;
import com.obdero.extern.network.TransformerFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CellEachView.OnCheckedChangeListener {

    private static final String TAG = "SettingActivity";
    /**
     * Tapping this button hides it and reveals more_setting_container; no code here collapses the
     * container again.
     */
    private Button btn_more_setting;
    private LinearLayout more_setting_container;
    private CellEachView mAppVersionCell;
    private CellEachView mBackrunningCell;
    private CellEachView mHomeScreenon;
    private CellEachView mNotificationEnable;
    private CellEachView mLogFileUpload;
    private CellEachView mProgressCell;
    private CellEachView disturbCell;
    private CellEachView mPrivacyPolicyCell;
    private CellEachView mServiceAgreementCell;
    private CellEachView mMultiDeviceLineCountCell;

    /**
     * Created on first use in showCommondDialog and reused afterwards, so the account-closure
     * notice and the log-upload prompt share one dialog instance.
     */
    private PromptDialog commonInfoDialog;
    private CellEachView mTopSpeedModeCell;

    /**
     * Guards checkUpdate against overlapping requests; both the result and the error callback set
     * it back to false.
     */
    private boolean isCheckUpdate = false;
    /**
     * Stays at the unknown value unless findView reads a brand in no-medical mode; whatever it
     * holds is passed on when the run-state cell is tapped.
     */
    int brandId = StableDirectionUtils.BRAND_ID_UNKNOW; // 有后台管理的品牌id


    @Override
    public void findView() {
        setTopTitle(StringUtils.getString(R.string.my_setting));
        more_setting_container = (LinearLayout) findViewById(R.id.more_setting_container);
        btn_more_setting = (Button) findViewById(R.id.btn_more_setting);
        btn_more_setting.setOnClickListener(this);
        disturbCell = ((CellEachView) findViewById(R.id.cell_undisturb));
        disturbCell.setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        mAppVersionCell = ((CellEachView) findViewById(R.id.cell_app_version));
        mAppVersionCell.setOnClickListener(this);
        // The version name gets a "V" prefix, e.g. "2.3.1" is shown as "V2.3.1".
        String versionName = AppUtils.getVersionName(mContext);
        mAppVersionCell.setSubText("V"+versionName);
        // 更改登录密码
        findViewById(R.id.cell_modity_password).setOnClickListener(this);
        mBackrunningCell = ((CellEachView) findViewById(R.id.cell_modity_backrunning));
        mBackrunningCell.setOnClickListener(this);

        mTopSpeedModeCell = ((CellEachView) findViewById(R.id.cell_fast_model));
        // The saved state is applied before the listener is attached, so setting the initial value
        // cannot reach the listener and write it back.
        mTopSpeedModeCell.setChecked(SpCacheManager.isECGDataDownloadTopSpeedMode(SettingActivity.this));
        mTopSpeedModeCell.setOnCheckedChangeListener(new CellEachView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CellEachView cellEachView, boolean checked, boolean isPressed) {
                SpCacheManager.setECGDataDownloadTopSpeedMode(SettingActivity.this, checked);
            }
        });



        mHomeScreenon = ((CellEachView) findViewById(R.id.cell_home_screenon));
        // Same order as the fast-mode cell: read the stored keep-screen-on flag first, then attach
        // the listener that persists every later change.
        mHomeScreenon.setChecked(SpCacheManager.isHomeKeepScreenOn(SettingActivity.this, true));
        mHomeScreenon.setOnCheckedChangeListener(new CellEachView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CellEachView cellEachView, boolean checked, boolean isPressed) {
                SpCacheManager.setHomeKeepScreenOn(SettingActivity.this, checked);
            }
        });

        mNotificationEnable = ((CellEachView) findViewById(R.id.cell_open_notification));
        mNotificationEnable.setOnClickListener(this);
        findViewById(R.id.cell_app_update).setOnClickListener(this);
        mLogFileUpload = ((CellEachView) findViewById(R.id.cell_log_file_upload));
        mLogFileUpload.setOnClickListener(this);
        mProgressCell = ((CellEachView) findViewById(R.id.cell_clear_cache));
        mProgressCell.setOnClickListener(this);
        mServiceAgreementCell = ((CellEachView) findViewById(R.id.cell_service_agreement));
        mServiceAgreementCell.setOnClickListener(this);
        mPrivacyPolicyCell = ((CellEachView) findViewById(R.id.cell_privacy_policy));
        mPrivacyPolicyCell.setOnClickListener(this);
        findViewById(R.id.cell_account_close).setOnClickListener(this);
        mMultiDeviceLineCountCell = ((CellEachView) findViewById(R.id.cell_multi_device_line_count));
        mMultiDeviceLineCountCell.setOnClickListener(this);
        // The line-count cell only makes sense for multi-lead devices, so it is shown or hidden
        // from the serial of the currently bound device.
        if(CardioguardDeviceUtils.isMultiLead(XUser.getDeviceSn())){//多导心电设备
            mMultiDeviceLineCountCell.setVisibility(View.VISIBLE);
        }else {
            mMultiDeviceLineCountCell.setVisibility(View.GONE);
        }


        // The run-state cell and its divider change visibility only in no-medical mode and only
        // together; in other modes the layout's own visibility stays.
        if(AppMode.isNoMedicalMode()){
            brandId = StableDirectionUtils.getBrandId();
            if(brandId != StableDirectionUtils.BRAND_ID_UNKNOW){
                mBackrunningCell.setVisibility(View.VISIBLE);
                findViewById(R.id.divier_modify_backrunning).setVisibility(View.VISIBLE);
            }else{
                mBackrunningCell.setVisibility(View.GONE);
                findViewById(R.id.divier_modify_backrunning).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_setting_layout;
    }

    @Override
    public void startWork() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so when the user comes back from system settings with
        // notifications granted, the prompt cell disappears.
        if (PushManager.getInstance().areNotificationsEnabled(this)){
            mNotificationEnable.setVisibility(View.GONE);
        }else {
            mNotificationEnable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_more_setting:
                btn_more_setting.setVisibility(View.GONE);
                more_setting_container.setVisibility(View.VISIBLE);
                break;
            case R.id.cell_account_close:
                // The positive listener is an empty lambda, so showCommondDialog enables only the
                // positive button, labelled "我已知道", and the dialog is purely informational.
                showCommondDialog("账号注销", "如果您决定以后不再使用心管家APP及其相关的服务，您可以对您的账号进行注销。账号注销可以通过拨打公司客服电话400-000-0000，我们需要和您核对注册信息，正确后，由我方客服人员负责进行注销操作，时限在3个工作日内。\n\n注销账号之后，此账号内的数据无法恢复，包括但不限于账户内的个人资产信息如积分、心电报告券等，帐号信息内容也将全部清除。该注销操作不能撤销，请您务必谨慎申请。", Gravity.START, v -> {
                }, null,"我已知道",null);
                break;
            case R.id.cell_app_update:
                checkUpdate();
                break;
            case R.id.cell_app_version:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.cell_clear_cache:
                // Without storage permission the click returns before the spinner starts, so
                // nothing is deleted.
                if (!ZXPermission.isStoragePermissionGranted())
                    return;
                // The spinner is switched off again in both the success and the error callback.
                mProgressCell.progress(true);
                // clearCache runs inside the Observable, so the file and database deletions happen
                // on the scheduler set by applySchedulers, and the callbacks only touch the cell
                // and the toast.
                Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    clearCache();
                    emitter.onNext(true);
                    emitter.onComplete();
                })
                        .compose(TransformerFactory.applySchedulers())
                        .subscribe(aBoolean -> {
                            // Any exception from updating the cell or showing the toast is
                            // swallowed here, so a late completion cannot reach the error
                            // callback.
                            try {
                                mProgressCell.progress(false);
                                ToastUtils.makeText(mContext, StringUtils.getString(R.string.clear_complete));
                            } catch (Exception e) {
                            }
                        }, throwable -> {
                            mProgressCell.progress(false);
                            Logger.d(TAG, "clearCache error: " + throwable);
                        });
                break;
            case R.id.cell_log_file_upload:
                showUploadLogDialog();
                break;
            case R.id.logout:
                // Logout starts only from the dialog's positive button. On success the push
                // helper's login flag is cleared before UIHelper.logout. On failure the toast
                // joins code and message with no separator, e.g. code 500 and message "x" show as
                // "[500x]".
                new PromptDialog.Builder().setContext(this)
                        .setPromptInfoText(StringUtils.getString(R.string.makeSure_login_out))
                        .setOnPositiveClickListener(view1 -> RetrofitManger.logout(GTHelper.getInstance().getCid(), new HttpResObserver<Object>() {
                            @Override
                            public void onRequestResult(Object data) {
                                Logger.d(TAG, "[应用日志]退出登录成功！！！");
                                GTHelper.getInstance().setLogin(false);
                                UIHelper.logout();
                            }

                            @Override
                            public boolean handlerError(RequestExceptionHandler.RequestThrowable handle) {
                                ToastUtils.makeText(SettingActivity.this, "退出登录失败：[" + handle.code + handle.message + "]");
                                Logger.e(TAG, "[应用日志]退出登录失败：", handle);
                                return true;
                            }
                        }))
                        .create().show();
                break;
            case R.id.cell_open_notification:
                NotiHelper.openNotificationWithDialog(this);
                break;
            case R.id.cell_undisturb:
                //请求当前的设备信息
                if (!isReading)
                    onUndisturbCellClick();
                else
                    showToast("请稍等");
                break;
            case R.id.cell_service_agreement:
                UIHelper.startServiceAgreementActivity(this);
                break;
            case R.id.cell_privacy_policy:
                UIHelper.startPrivacyPolicyActivity(this);
                break;
            case R.id.cell_modity_backrunning://稳定性定向设置-运行状态
                UIHelper.startStableDirectionsActivity(this, brandId);
                break;
            case R.id.cell_modity_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.cell_multi_device_line_count://显示导联数设置
                showLineCountSettingDialog();
                break;
        }
    }

    /**
     * The picker offers two rows, and the row index maps straight to the stored lead count.
     */
    private void showLineCountSettingDialog() {

        List data=new ArrayList();
        data.add("显示单导");
        data.add("显示多导");

        OptionsPickerView build = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Row 0 stores 1 lead; row 1 stores CardioguardDeviceUtils.getCount().
                if (options1 == 0) {
                    SpCacheManager.setMultiDeviceEcgLineCount(AppContext.mAppContext,1);
                }
                if (options1 == 1) {
                    SpCacheManager.setMultiDeviceEcgLineCount(AppContext.mAppContext,CardioguardDeviceUtils.getCount());
                }
            }
        }).setTitleText("心电图显示导联数量")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        build.setPicker(data);

        // Only a stored count of exactly 3 preselects row 1. Any other value, including 1,
        // preselects row 0, e.g. a stored 3 opens on "显示多导" and a stored 1 opens on "显示单导".
        int deviceEcgLineCount = SpCacheManager.getMultiDeviceEcgLineCount(this);
        if (deviceEcgLineCount == 3) {
            build.setSelectOptions(1);
        } else {
            build.setSelectOptions(0);
        }

        build.show();

    }

    /**
     * Runs on the thread the Observable in onClick subscribes on. An exception thrown here reaches
     * that subscription's error callback, which stops the spinner and logs.
     */
    private void clearCache() {
        // Only segments whose segment_status equals 3 are purged; rows with any other status and
        // their files are left alone.
        List<ECGSegmentData> ecgSegmentDataList = LocalECGSegmentDataSQLManger.getInstance()
                .query("segment_status=?", new String[]{String.valueOf(3)},
                        null, null);
        boolean zipDelResult, originDelResult;
        long dbDelResult;
        long serverDelResult;
        // For each selected segment this deletes its zip file, its origin directory, its local row
        // and the server row with the same serverEcgId. The results are only logged, so a failed
        // deletion does not stop the loop.
        for (ECGSegmentData data : ecgSegmentDataList) {
            zipDelResult = FileUtils.deleteFile(data.getCacheZipFilePath());
            originDelResult = FileUtils.deleteFile(data.getCacheOriginDir());
            dbDelResult = LocalECGSegmentDataSQLManger.getInstance().delete(data, true);

            serverDelResult = ServerECGDataSQLManger.getInstance().delete("serverEcgId=?", new String[]{"" + data.getServerEcgId()}, true);

            Logger.d(TAG, "data[" + data.getStartTimestamp() + "]删除：zipDelResult = " + zipDelResult + ",originDelResult = " + originDelResult + ",dbDelResult = " + dbDelResult + ",serverDelResult = " + serverDelResult);
        }
        // The disk cache directory and the PDF report directory are then removed whatever the
        // per-segment results were.
        boolean disCacheDelResul = FileUtils.deleteFile(FileUtils.getDiskCacheDir());
        Logger.d(TAG, "disCacheDelResul = " + disCacheDelResul);
        boolean pdfCacheDelResul = FileUtils.deleteFile(FileUtils.getPdfReportDirPath());
        Logger.d(TAG, "pdfCacheDelResul = " + pdfCacheDelResul);
    }

    private void showUploadLogDialog() {
        // The negative listener is an empty lambda rather than null, so both buttons are enabled.
        // The positive button starts an immediate log upload with true.
        showCommondDialog(null, "是否立即开始上传log文件？",  Gravity.CENTER, view -> {
            Logger.d(TAG, "[应用日志]手动上传日志文件");
            Logger.uploadOnceImmediately(true);
        }, view -> {
        }, null, null);
    }


    /**
     * Each call overwrites the shared dialog's title, text, gravity and listeners, so only the
     * most recent call's content and actions are live.
     */
    private void showCommondDialog(String title, String message, int gravity, DialogInterface.OnPositiveButtonListener positOnclick, DialogInterface.OnNegativeButtonListener negativeClick, String positiveStr, String negativeStr) {
        if (commonInfoDialog == null)
            commonInfoDialog = new PromptDialog.Builder().setContext(mContext).create();
        // The dialog is shown only while isRunning is true and it is not already visible. Its
        // content is set after show, so an open dialog is updated in place.
        if (isRunning && !commonInfoDialog.isShowing()) {
            commonInfoDialog.show();
        }
        commonInfoDialog.setTitleStr(title);
        commonInfoDialog.setPromptInfoText(message);
        commonInfoDialog.setPromptInfoGravity(gravity);
        commonInfoDialog.setOnPositiveClickListener(positOnclick);
        commonInfoDialog.setOnNegativeClickListener(negativeClick);
        // Each button is enabled only when its listener is non-null; passing null is how a caller
        // hides an action.
        commonInfoDialog.setPositiveBtnEnable(positOnclick != null);
        commonInfoDialog.setNegativeBtnEnable(negativeClick != null);
        // Labels are replaced only when a string is given. A null keeps the label from an earlier
        // call, e.g. after the account-closure notice sets "我已知道", the log-upload prompt's
        // positive button keeps that text.
        if (positiveStr != null)
            commonInfoDialog.setPositivityBtnText(positiveStr);
        if (negativeStr != null)
            commonInfoDialog.setNegativeText(negativeStr);
    }


    /**
     * 下载升级更新
     */
    private void checkUpdate() {
        // A tap while a check is in flight is ignored without feedback.
        if (isCheckUpdate)
            return;
        isCheckUpdate = true;

        // The server receives the numeric version code as a string, but the reply is compared
        // against the version name below.
        RetrofitManger.appVerCheck(String.valueOf(AppUtils.getVersionCode(this)), new HttpResObserver<UpdateVer>() {
            @Override
            public void onRequestResult(UpdateVer result) {
                Verinfo verInfo = result.getVerInfo();
                // Only a non-null VerInfo that isBiggerCur reports as newer leads to the
                // storage-permission request and the upgrade screen; every other reply shows the
                // up-to-date toast.
                if (verInfo != null && verInfo.isBiggerCur(AppUtils.getVersionName(SettingActivity.this))) {
                    ZXPermission.storagePermission(SettingActivity.this, new ZXPermission.OnPermissionCallback() {
                        @Override
                        public void onGranted(boolean allGranted) {
                            if (allGranted)
                                UIHelper.startUpgradeActivity(SettingActivity.this, result.getVerInfo());
                            else
                                ToastUtils.makeText(SettingActivity.this, "存储权限获取失败");
                        }

                        @Override
                        public void onDenied(boolean isNeverAsk) {
                            ToastUtils.makeText(SettingActivity.this, "存储权限获取失败");
                        }
                    });
                } else {
                    ToastUtils.makeText(SettingActivity.this, StringUtils.getString(R.string.latest));
                }
                // The flag is cleared right after the permission request is issued, so another
                // check can start before the user answers it.
                isCheckUpdate = false;
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable handle) {
                // Returning true after showing the message reports the error as handled to
                // HttpResObserver.
                ToastUtils.makeText(SettingActivity.this, handle.message);
                isCheckUpdate = false;
                return true;
            }
        });
    }


    boolean isReading = false;

    /**
     * Reads the current do-not-disturb settings from the device first, so the editor opens with
     * the device's values rather than stale cached ones.
     */
    private void onUndisturbCellClick() {
        // Without a live Bluetooth connection no command is sent and isReading stays false.
        if (BluetoothForwardService.isRealConnected()) {
            BluetoothStewarder.excuteCommand(new LedSettingReadCommand(new LedSettingReadCommand.Callback() {
                @Override
                public void onResponse(int status, int start, int end) {
                    isReading = false;
                    SpCacheManager.setUndisturbTime(SettingActivity.this, start, end);
                    SpCacheManager.changeDisturbStatus(SettingActivity.this, status == 1);
                    //跳转界面
                    Intent intent = new Intent(SettingActivity.this, UndisturbSettingActivity.class);
                    startActivity(intent);
                }
            }));
            // Set after the command is handed to BluetoothStewarder; it stays true until
            // onResponse runs.
            isReading = true;
        } else {
            showToast("当前未连接设备，无法设置勿扰模式");
        }
    }

    @Override
    public void onCheckedChanged(CellEachView cellEachView, boolean checked, boolean isPressed) {
        // For the do-not-disturb cell the new state is saved first. Then unchecked starts the
        // watcher and checked stops it.
        switch (cellEachView.getId()) {
            case R.id.cell_undisturb:
                SpCacheManager.changeDisturbStatus(mContext, checked);
                if (!checked) {
                    WatcherFactory.getInstance().startWatching();
                } else {
                    WatcherFactory.getInstance().stopWatching();
                }
                break;
        }
    }
}
