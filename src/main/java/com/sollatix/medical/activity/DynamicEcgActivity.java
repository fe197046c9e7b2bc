/*
 * Runs the main screen of a monitoring session with a wearable ECG recorder. It shows the user,
 * the bound device, battery level, a ranked status message, data upload time, a live ECG chart and
 * the progress of flash downloads from the device. onBeforeSetContentLayout builds the
 * RtcMqttCompat helper, and later lifecycle methods, broadcast tasks and the MQTT callback all use
 * it. findView wires the views, startWork creates the eight message slots, onResume connects and
 * starts real-time drawing, and onPause stops drawing. The broadcasts registered in
 * setBroadcastAction run the same refresh methods again. State shared between these paths includes
 * mNotification, isActivityVisibility, char4Speed and the tasks queued on safeHandler().
 */
package com.sollatix.medical.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;
import cn.cylatro.foolishframework.widgets.progressbar.PercentProgressBar;

import com.bumptech.glide.Glide;
import com.albetra.luckychart.charts.ECGChartView;
import com.albetra.luckychart.model.ECGPointValue;
import com.albetra.luckychart.wrapper.LeadIndexNameView;
import com.albetra.mqtt.IMqttConnectCallback;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.command.RealtimeCloseCommand;
import com.sollatix.demo.bluetooth.delegate.command.RealtimeOpenCommand;
import com.sollatix.demo.cache.DataCacheManager;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BindCurInfo;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.BatteryUploader;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.DurationUtils;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.fake.FakeUtils;
import com.sollatix.medical.MedicalAppUpgradeService;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.medical.MqttWithCheckOrderInterceptor;
import com.sollatix.medical.RtcMqttCompat;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.medical.setting.SettingActivity;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.bluetooth.char4.Compater;
import com.sollatix.redesign.bluetooth.char4.download.BLEDownloadProgressCallback;
import com.sollatix.redesign.bluetooth.char4.download.DownloadCacheHelper;
import com.sollatix.redesign.bluetooth.char4.partfun.ECGPartDataUploadManager;
import com.sollatix.redesign.observers.BaseObserver;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.SymptomsActivity;
import com.sollatix.redesign.ui.activity.UserGuideActivity2;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.extern.network.NetworkUtil;
import com.obdero.extern.network.RequestExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements BLEDownloadProgressCallback so DownloadCacheHelper can report flash transfers. The
 * callbacks pass all view work through runOnUiThread, so they work the same whichever thread calls
 * them.
 */
public class DynamicEcgActivity extends BaseActivity implements BLEDownloadProgressCallback {
    private ImageButton mExpandBtn;

    private TextView mUserGuideTv;
    private TextView mSymptomTv;
    private TextView mSettingTv;

    public static final String TAG = "DynamicEcgActivity";
    /**
     * Set by refreshMqttStatus(int). Status 1 shows only this icon, with an animated GIF. Status
     * -1 shows the icon and mqttInfo. Status 0 hides both.
     */
    private ImageView mqttIcon;
    private TextView mqttInfo;

    /**
     * Its keep-screen-on flag is switched by setMobileKeepScreenOn, and only by that method.
     */
    private LinearLayout homeContainer;
    /**
     * The hospital number, bed number, removal-time views and this edit button stay hidden until
     * queryCheckOrder receives a non-null order.
     */
    private ImageButton editCheckOrderBtn;
    private TextView hospitalNumberTv, bedNumberTv, useTimeTv;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Asks the app manager to finish background activities before this screen builds its
        // layout.
        FFAppManager.getAppManager().finishBackgroundActivity();
        // Created before the layout because onResume, onDestroy, setBroadcastAction, the broadcast
        // tasks and startEcg/stopEcg all dereference rtcMqttCompat without a null check.
        rtcMqttCompat = new RtcMqttCompat(this,mqttConnectCallback);
    }

    @Override
    public boolean hasBackButton() {
        // The toolbar shows no back arrow, which matches the empty onBackPressed below.
        return false;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        //不应响应返回键,不处理即可,什么都不做
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MQTT helper is released only here, so it stays alive across pause and resume for the
        // whole lifetime of the activity.
        rtcMqttCompat.release();
    }

    /**
     * Holds the latest transfer rate from the CHAR4 speed broadcast, rounded to one decimal. While
     * it is 0, DownloadTask shows "--" for both speed and remaining time.
     */
    private float char4Speed;
    private TextView mDataTv;
    private TextView mDataUploadTimeTv;
    /**
     * This is an AIDL Stub, so it is called through the binder. A successful connect re-runs
     * startEcg to reopen real-time mode. Every result refreshes the title and the MQTT icon
     * through refreshDeviceStateText, which posts that view work to safeHandler().
     */
    private IMqttConnectCallback mqttConnectCallback = new IMqttConnectCallback.Stub() {
        @Override
        public void onConnectCallback(boolean connect) throws RemoteException {
            if (connect)
                startEcg();
            // The code 2 is only written to the log; it does not change what gets refreshed.
            refreshDeviceStateText(2);
        }

        @Override
        public void extraCode(int code, String clientId) throws RemoteException {

        }
    };
    private LeadIndexNameView leadIndexNameView;

    @Override
    public int setToolbarColor() {
        return Color.parseColor("#9DBFFF");
    }

    /**
     * Keeps the screen on only when three things are true: the user setting is enabled (it
     * defaults to false), the activity is visible and the device is really connected. Pause,
     * resume, connect and disconnect each call this, so the flag follows every change.
     */
    private void setMobileKeepScreenOn() {
        if (SpCacheManager.isHomeKeepScreenOn(this, false) && isActivityVisibility) {
            if (BluetoothForwardService.isRealConnected()) {
                homeContainer.setKeepScreenOn(true);
            } else {
                homeContainer.setKeepScreenOn(false);
            }
        } else {
            homeContainer.setKeepScreenOn(false);
        }
    }

    /**
     * Sends each click to an action by view id. The ECG title row and the expand button share one
     * toggle.
     */
    private final OnMultiClickListener multiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            switch (v.getId()) {
                case R.id.btn_expand:
                case R.id.layout_ecg_title: {
                    // Collapsing only hides the chart; drawing and buffering keep running.
                    if (mECGLayout.getVisibility() == View.VISIBLE) {
                        mECGLayout.setVisibility(View.GONE);
                        mExpandBtn.setImageResource(R.mipmap.medical_ecg_open);
                    } else {
                        mECGLayout.setVisibility(View.VISIBLE);
                        mExpandBtn.setImageResource(R.mipmap.medical_ecg_close);
                    }
                    break;
                }

                case R.id.tv_settings: {
                    Intent intent = new Intent(DynamicEcgActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;
                }

                case R.id.tv_user_guide:
                    startActivity(new Intent(DynamicEcgActivity.this, UserGuideActivity2.class));
                    break;

                case R.id.tv_symptom: {
                    // Symptom entry needs a logged-in user. Without one, a toast is shown and the
                    // method returns before the activity starts.
                    User cacheUser = XUser.getLocalUser(AppContext.mAppContext);
                    if (null == cacheUser) {
                        showToast("当前没有登录用户,请先登录");
                        return;
                    }
                    Intent intent = new Intent(DynamicEcgActivity.this, SymptomsActivity.class);
                    startActivity(intent);
                    break;
                }

                case R.id.ble_open_btn:
                    // Opens Bluetooth asynchronously; the BLUETOOTH state broadcast then calls
                    // refreshNotificationData, which hides this button.
                    openBluetooth();
                    break;
            }
        }
    };

    @Override
    public int setLayoutId() {
        return R.layout.activity_medical_dynamic_ecg_layout;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }


    @Override
    public void findView() {
        // The order matters here: the lead-name view is bound to the chart before initECGChartView
        // configures the chart. The download listener is also registered before
        // refreshUploadProgress reads the cached timestamp.
        hospitalNumberTv = (TextView) findViewById(R.id.tv_hospitalNumber);
        bedNumberTv = (TextView) findViewById(R.id.tv_bedNumber);
        useTimeTv = (TextView) findViewById(R.id.tv_useTime);
        editCheckOrderBtn = (ImageButton) findViewById(R.id.editCheckOrderBtn);
        homeContainer = (LinearLayout) findViewById(R.id.homeContainer);
        mDataUploadTimeTv = (TextView) findViewById(R.id.tv_data_upload_time);

        mUsernameTv = (TextView) findViewById(R.id.tv_username);
        mGenderTv = (TextView) findViewById(R.id.tv_gender);
        mTelTv = (TextView) findViewById(R.id.tv_tel);
        mDeviceSnTv = (TextView) findViewById(R.id.tv_sn);
        mDeviceRunningTimeTv = (TextView) findViewById(R.id.tv_running_time);

        mBatteryProgressView = (PercentProgressBar) findViewById(R.id.pv_battery);
        mBatteryTv = (TextView) findViewById(R.id.tv_battery);
        mRemainderBatterTv = (TextView) findViewById(R.id.tv_remainder_batter);
        mNotificationTv = (TextView) findViewById(R.id.tv_notification);

        mDownloadProgressTv = (TextView) findViewById(R.id.tv_download_progress);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.progress_bar_download);
        mDownloadStatusLayout = findViewById(R.id.layout_download);

        mECGLayout = findViewById(R.id.ll_ecg);
        mNoisePromptTv = (TextView) findViewById(R.id.tv_noise_prompt);
        mEcgViewTitle = (TextView) findViewById(R.id.tv_ecg_view_title);
        mEcgChartView = (ECGChartView) findViewById(R.id.ecg_realtime_view);
        leadIndexNameView = (LeadIndexNameView) findViewById(R.id.leadIndexNameView);

        // Links the lead-name labels to the chart, so setLineCount can show or hide them together
        // with the chart's line layout.
        leadIndexNameView.bindChartView(mEcgChartView);

        mExpandBtn = (ImageButton) findViewById(R.id.btn_expand);
        mExpandBtn.setOnClickListener(multiClickListener);
        findViewById(R.id.layout_ecg_title).setOnClickListener(multiClickListener);

        mUserGuideTv = (TextView) findViewById(R.id.tv_user_guide);
        mSymptomTv = (TextView) findViewById(R.id.tv_symptom);
        mSettingTv = (TextView) findViewById(R.id.tv_settings);
        openBleBtn = (Button) findViewById(R.id.ble_open_btn);

        mUserGuideTv.setOnClickListener(multiClickListener);
        mSymptomTv.setOnClickListener(multiClickListener);
        mSettingTv.setOnClickListener(multiClickListener);
        openBleBtn.setOnClickListener(multiClickListener);

        initECGChartView();

        // Registers this activity, so onDownload and onDownloadEnd drive the download views for as
        // long as the helper keeps it.
        DownloadCacheHelper.getInstance().registerBLEDownloadProgressListener(this);
        // A value of 0 tells refreshUploadProgress to read the cached upload timestamp. If the
        // cache is also 0, the label keeps its layout text.
        refreshUploadProgress(0);

        mqttIcon = (ImageView) findViewById(R.id.mqtt_icon);
        mqttInfo = (TextView) findViewById(R.id.mqtt_info);
    }

    /**
     * The chart pulls its data: on each frame render it takes the next batch from
     * RealTimeManager.shiftPointToPlot. The clear and setCanCached calls in ecgStartDraw and
     * ecgStopDraw therefore decide what the chart can ever draw.
     */
    private void initECGChartView() {
        RealTimeManager.getInstance().setRealtime(mEcgChartView);
        mEcgChartView.initDefaultChartData(false, false);
        mEcgChartView.setFrameRenderCallback(new ECGChartView.FrameRenderCallback() {
            @Override
            public void onFrameRender(long renderTimes) {
                //渲染心电图
                ECGPointValue[] ecgPointValues = RealTimeManager.getInstance().shiftPointToPlot();
                mEcgChartView.updatePointsToRender(ecgPointValues);
            }
        });
    }

    @Override
    public void startWork() {
        // Creates one empty slot for each NOTIFICATION_TYPE index from 0 to 7.
        // refreshNotificationData only calls set(index), which throws IndexOutOfBoundsException
        // unless these slots already exist.
        for (int i = 0; i < 8; i++) {
            mNotification.add("");
        }

    }

    /**
     * The timestamp is in seconds, because it is multiplied by 1000 to build the Date, and 60
     * seconds are added before formatting. For example, 3600 is shown as the minute 3660 seconds
     * after the epoch, in the device's time zone.
     */
    private void refreshUploadProgress(long currentUploadTime) {
        if (currentUploadTime == 0) currentUploadTime = Compater.getUploadedDataTimeStamp(this);
        if (currentUploadTime == 0) return;
        String format = DynamicEcgActivity.format.format(new Date((currentUploadTime + 60) * 1000L));
        Logger.v(TAG, "refreshUploadProgress:currentUploadTime=" + currentUploadTime);
        mDataUploadTimeTv.setText("数据当前已上传至:" + format);
    }

    private void refreshMqttStatus(int status) {
        Logger.d(TAG, "[应用日志]refreshMqttStatus()called: status = " + status);

        // Glide rejects loads for a destroyed activity, so on API 17 and later this returns early.
        // Older APIs have no isDestroyed and skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
        // Statuses other than 1, -1 and 0 leave both views as they are.
        if (status == 1) {
            mqttInfo.setVisibility(View.GONE);
            mqttIcon.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .asGif()
                    .load(R.mipmap.mqtt_connect)
                    .into(mqttIcon);
        } else if (status == -1) {
            mqttInfo.setVisibility(View.VISIBLE);
            mqttIcon.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(R.mipmap.mqtt_disconnect)
                    .into(mqttIcon);
        } else if (status == 0) {
            mqttInfo.setVisibility(View.GONE);
            mqttIcon.setVisibility(View.GONE);
        }

    }

    private void refreshEcgViewTitle() {
        // Checks for null because this runs from handler posts that can arrive before or after the
        // views are set.
        if (mEcgViewTitle != null) {
            if (!BluetoothForwardService.isRealConnected()) {
                mEcgViewTitle.setText("未连接心电仪");
            } else {
                mEcgViewTitle.setText("正在检测");
            }
        }
    }

    /**
     * Turns the state into a status code. If the device is not connected, the status is 0. If no
     * MqttChannel is cached, it is 0. If a channel is cached but the service is unavailable, it is
     * -1. Otherwise it is 1.
     */
    private void refreshMqttStatus() {
        Logger.d(TAG, "[应用日志]refreshMqttStatus()called: " + BluetoothForwardService.isRealConnected());
        if (!BluetoothForwardService.isRealConnected()) {
            refreshMqttStatus(0);
            return;
        }
        try {
            MqttChannel mqttChannel = SpCacheManager.findBeanCacheInSharedPreferences(this, MqttChannel.class);

            if (mqttChannel != null) {
                if (!rtcMqttCompat.isMqttServiceAvailable())
                    refreshMqttStatus(-1);
                else
                    refreshMqttStatus(1);
            } else {
                refreshMqttStatus(0);
            }
        } catch (RemoteException e) {
            Logger.e(TAG, "[应用日志]refreshMqttStatus()called:", e);
        }
    }

    /**
     * The code is only logged. Posting to safeHandler() lets binder and broadcast callers update
     * views safely, but ecgStopDraw clears all pending posts, so a refresh queued just before a
     * pause is dropped.
     */
    private void refreshDeviceStateText(int code) {
        safeHandler().post(() -> {
            Logger.d(TAG, "[应用日志]refreshDeviceStateText()called:code = [" + code + "]");
            refreshEcgViewTitle();
            refreshMqttStatus();
        });
    }


    private void openBluetooth() {
        // Observable.timer runs on RxJava's computation scheduler by default, so openBluetooth is
        // called off the main thread.
        Observable.timer(0, TimeUnit.SECONDS)
                .subscribe(aLong -> AppContext.mBleInstanceClient.openBluetooth());
    }

    /**
     * True from onResume until onPause. It controls keep-screen-on, whether drawing starts, and
     * whether real-time mode may be closed.
     */
    private boolean isActivityVisibility;

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before setMobileKeepScreenOn so that call sees the screen as hidden and turns
        // keep-screen-on off.
        isActivityVisibility = false;
        setMobileKeepScreenOn();
        stopEcg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set first so that setMobileKeepScreenOn and startEcg below both treat the screen as
        // visible.
        isActivityVisibility = true;
        setMobileKeepScreenOn();
        // Falls back to the default title when no device is bound or no HospitalDevice is cached
        // for its serial; otherwise the company name of the cached hospital device is used.
        String title = "动态心电";
        BleDevice localDevice = XUser.getLocalDevice(this);
        if (localDevice != null && !TextUtils.isEmpty(localDevice.getSn())) {
            HospitalDevice hospitalDevice = SpCacheManager.getHospitalDevice(this, localDevice.getSn());
            if (hospitalDevice != null) {
                title = hospitalDevice.getCompanyName();
            }
        }
        setTopTitleWithColor(title, ContextCompat.getColor(this, R.color.white));
        // Runs before startEcg so the peripheral connection and the MQTT server are requested
        // before real-time mode is chosen.
        connectDeviceIfNeed();
        startEcg();
        refreshUIData();
        rtcMqttCompat.fixPhoneBattery(this);
        // The connect-error dialog appears whenever the stored counter of that tip is above zero.
        if (SpCacheManager.getShowDeviceConnectErrTipCount(this) > 0) {
            AppContext.mAppContext.showDialogForConnectErr(true);
        }
        MedicalAppUpgradeService.start(false);
        queryBindInfo();
        //查询检查项
        queryCheckOrder();
    }

    /**
     * Does nothing without a bound device. If the cached MQTT channel belongs to the bound serial,
     * the server is started. If it belongs to another serial, the channel is closed with code 4,
     * the server is stopped and the cache is cleared. If no channel is cached, the server is
     * stopped.
     */
    private void connectDeviceIfNeed() {
        final BleDevice bleDevice = XUser.getLocalDevice(this);
        if (null != bleDevice) {
            ServiceUtils.startConnectPeripheral(this, 0);
            MqttChannel mqttChannel = SpCacheManager.findBeanCacheInSharedPreferences(this, MqttChannel.class);
            if (mqttChannel != null) {
                if (mqttChannel.getDeviceSn().equals(bleDevice.getSn())) {
                    rtcMqttCompat.startMqttServer(mqttChannel);
                } else {
                    Logger.e(TAG, "[医疗版_心电遥测],bindSn = " + bleDevice.getSn() + ",mqttSn = " + mqttChannel.getDeviceSn()
                            + ",关闭通道，删除缓存信息，停止服务");
                    MqttChannelCompat.closeMqttChannel(this, 4, null);
                    rtcMqttCompat.stopMqttServer(true);
                    SpCacheManager.clearBeanCacheInSharedPreferences(mContext, MqttChannel.class);
                }
            } else {
                rtcMqttCompat.stopMqttServer(true);
            }
        }
    }

    /**
     * The cached status is read only while connected; otherwise the value stays 0. A value of -1
     * means charging, 0 shows "--%", and any other value is turned into a percentage by
     * transformBatteryProgress.
     */
    public void refreshBattery() {
        int remainderBattery = 0;
        if (BluetoothForwardService.isRealConnected()) {
            remainderBattery = SpCacheManager.findBatteryStatus(AppContext.mAppContext);
        }
        if (remainderBattery == -1) {
            mRemainderBatterTv.setVisibility(View.GONE);
            mBatteryTv.setText("充电中");
            mBatteryProgressView.setProgress(0);
        } else if (remainderBattery == 0) {
            mRemainderBatterTv.setVisibility(View.VISIBLE);
            mBatteryTv.setText("--%");
            mBatteryProgressView.setProgress(0);
        } else {
            mRemainderBatterTv.setVisibility(View.VISIBLE);
            remainderBattery = CardioguardDeviceUtils.transformBatteryProgress(remainderBattery);
            mBatteryTv.setText(remainderBattery + "%");
            mBatteryProgressView.setProgress(remainderBattery);
        }
        if (BluetoothForwardService.isRealConnected()) {
            rtcMqttCompat.refreshDeviceBattery(remainderBattery);
        }
        // Runs on every call, so the uploader receives -1 while charging, 0 when disconnected or
        // unknown, and the converted percentage otherwise.
        BatteryUploader.getInstance().upload(XUser.getDeviceSn(), remainderBattery);
    }

    /**
     * Returns early when no user is cached, which leaves the views, the battery display and the
     * messages unchanged.
     */
    private void refreshUIData() {
        User user = XUser.getLocalUser(this);
        if (user == null) {
            Logger.w(TAG, "[应用日志]refreshUIData()called: user == null");
            return;
        }
        BleDevice bleDevice = user.getBleDevice();
        setUserUI(user);
        if (bleDevice != null) {
            String deviceSn = bleDevice.getSn();
            mDeviceSnTv.setText("心电仪序列号：" + deviceSn);
        } else {
            mDeviceSnTv.setText("尚未绑定CardioGuard心电仪");
            // The bind time is only reset when no device is bound; otherwise queryBindInfo fills
            // it in asynchronously.
            mDeviceRunningTimeTv.setText("本次绑定时间：--");
        }
        if (BluetoothForwardService.isRealConnected()) {
            refreshDeviceStateText(1);
        } else {
            refreshDeviceStateText(0);
        }
        refreshBattery();
        // Passes true so a network ping decides the network and upload-error slots.
        refreshNotificationData(true);
    }

    private void setUserUI(User user) {
        if (null == user) {
            mUsernameTv.setText("未登录");
            mGenderTv.setVisibility(View.GONE);
            mTelTv.setVisibility(View.GONE);
        } else {
            String username = user.getUserName();//name
            int userGender = user.getUserGender();//gender
            String userTel = user.getUserTel();//tel
            mUsernameTv.setText(username);
            mGenderTv.setVisibility(View.VISIBLE);
            // Gender 1 shows the male label; every other value shows the female label.
            String gender = userGender == 1 ? "男" : "女";
            mGenderTv.setText(gender);
            mTelTv.setVisibility(View.VISIBLE);
            // Strips a four-character prefix from stored phone values, so "XGJ_123" is shown as
            // "123".
            if (userTel.startsWith("XGJ_")) {
                userTel = userTel.substring(4);
            }
            mTelTv.setText(userTel);
        }
    }

    /**
     * Each constant is an index into mNotification and also a priority. refreshNotificationView
     * shows the lowest index that has text, so Bluetooth-off outranks everything. ALL_READY is
     * filled on each refresh, so it appears only when every earlier slot is empty.
     */
    public final int NOTIFICATION_TYPE_BlUETOOTH_NOT_OPEN = 0;
    public final int NOTIFICATION_TYPE_NOT_BIND_DEVICE = 1;
    public final int NOTIFICATION_TYPE_NOT_CONNECT_DEVICE = 2;
    public final int NOTIFICATION_TYPE_SPACE_NOT_ENOUGH = 3;
    public final int NOTIFICATION_TYPE_NO_NETWORK_PERMISSION = 4;
    public final int NOTIFICATION_TYPE_NO_NETWORK = 5;
    public final int NOTIFICATION_TYPE_UPLOAD_ERROR = 6;
    public final int NOTIFICATION_TYPE_ALL_READY = 7;


    /**
     * Holds eight message slots created in startWork; an empty string means that condition has no
     * message.
     */
    public List<String> mNotification = new ArrayList<>();

    private TextView mNotificationTv;

    private View mECGLayout;
    private ECGChartView mEcgChartView;
    private PercentProgressBar mBatteryProgressView;
    private TextView mBatteryTv;
    private TextView mRemainderBatterTv;
    private TextView mUsernameTv;
    private TextView mGenderTv;
    private TextView mTelTv;
    private TextView mDeviceSnTv;
    TextView mDeviceRunningTimeTv;
    private TextView mNoisePromptTv;
    private TextView mEcgViewTitle;
    private Button openBleBtn;

    private TextView mDownloadProgressTv;
    private ProgressBar mDownloadProgressBar;
    private View mDownloadStatusLayout;

    /**
     * A single Runnable reused for every download update. onDownload overwrites its fields before
     * each post, so a post that runs late shows the newest values.
     */
    private DownloadTask downloadTask;
    /**
     * Set by showTransmissionDetailTv for each progress event. onDownloadEnd clears
     * sizeEnoughToShowDownloadView but leaves showDownloadView as it was.
     */
    private boolean sizeEnoughToShowDownloadView = false;
    private boolean showDownloadView = false;

    /**
     * Slots 0 to 3 are rebuilt at once and slot 4 is always cleared. Slots 5 to 7 depend on the
     * network path. After a successful ping they are filled in the ping callback, and the view is
     * refreshed there. If the network is not connected, slot 5 gets a message, slot 6 keeps its
     * old value, and the view is refreshed at once. Without needCheckNet, the network is treated
     * as reachable.
     */
    private void refreshNotificationData(boolean needCheckNet) {
        boolean showToast = false;
        if (AppContext.mBleInstanceClient.isBluetoothOpened()) {
            mNotification.set(NOTIFICATION_TYPE_BlUETOOTH_NOT_OPEN, "");
            openBleBtn.setVisibility(View.GONE);
        } else {
            mNotification.set(NOTIFICATION_TYPE_BlUETOOTH_NOT_OPEN, StringUtils.getString(R.string.ble_closed_cannot_connect_caraGuard));
            openBleBtn.setVisibility(View.VISIBLE);
        }
        if (XUser.getLocalDevice(this) != null) {
            mNotification.set(NOTIFICATION_TYPE_NOT_BIND_DEVICE, "");
        } else {
            mNotification.set(NOTIFICATION_TYPE_NOT_BIND_DEVICE, "当前手机没有绑定CardioGuard心电仪");
        }
        if (BluetoothForwardService.isRealConnected()) {
            mNotification.set(NOTIFICATION_TYPE_NOT_CONNECT_DEVICE, "");
        } else {
            mNotification.set(NOTIFICATION_TYPE_NOT_CONNECT_DEVICE, StringUtils.getString(R.string.cannot_connect_cardGuard_tip));
        }
        // The threshold is 50 MiB, which is 52,428,800 bytes of free space.
        if (DataCacheManager.getAvailableSpace(AppContext.mAppContext) < 50 * 1024 * 1024) {
            mNotification.set(NOTIFICATION_TYPE_SPACE_NOT_ENOUGH, StringUtils.getString(R.string.notification_type_space_not_enough));
        } else {
            mNotification.set(NOTIFICATION_TYPE_SPACE_NOT_ENOUGH, "");
        }
        mNotification.set(NOTIFICATION_TYPE_NO_NETWORK_PERMISSION, "");
        if (needCheckNet) {
            if (NetworkUtil.isNetworkConnected(this)) {
                NetworkUtil.ping("status-host.example", new NetworkUtil.PingCallback() {
                    @Override
                    public void onPingCallback(boolean isSuccess) {
                        if (isSuccess) {
                            mNotification.set(NOTIFICATION_TYPE_NO_NETWORK, "");
                            // Upload-error messages follow a fixed order: doctor-analysing first,
                            // then device-unbound, then the general upload error. The same order
                            // is used in the branch without a ping.
                            if (ECGPartDataUploadManager.getInstance().needNotifyUploadError()) {
                                if (ECGPartDataUploadManager.getInstance().isDoctorAnalysing()) {
                                    mNotification.set(NOTIFICATION_TYPE_UPLOAD_ERROR, StringUtils.getString(R.string.notification_type_ecgdata_doctor_analysing));
                                } else if (ECGPartDataUploadManager.getInstance().isDeviceUnbind()) {
                                    mNotification.set(NOTIFICATION_TYPE_UPLOAD_ERROR, StringUtils.getString(R.string.notification_type_ecgdata_device_unbind));
                                } else {
                                    mNotification.set(NOTIFICATION_TYPE_UPLOAD_ERROR, StringUtils.getString(R.string.notification_type_ecgdata_upload_error));
                                }
                            } else {
                                mNotification.set(NOTIFICATION_TYPE_UPLOAD_ERROR, "");
                            }
                        } else {
                            mNotification.set(NOTIFICATION_TYPE_NO_NETWORK, StringUtils.getString(R.string.phone_network_disable_cannot_sync_data_server));
                            BaseObserver.needBroadcast = true;
                        }
                        mNotification.set(NOTIFICATION_TYPE_ALL_READY, StringUtils.getString(R.string.cardGuard_work_ok));
                        refreshNotificationView();
                    }
                });
            } else {
                mNotification.set(NOTIFICATION_TYPE_NO_NETWORK, StringUtils.getString(R.string.phone_network_disable_cannot_sync_data));
                showToast = true;
            }
        } else {
            mNotification.set(NOTIFICATION_TYPE_NO_NETWORK, "");
            if (ECGPartDataUploadManager.getInstance().needNotifyUploadError()) {
                if (ECGPartDataUploadManager.getInstance().isDoctorAnalysing()) {
                    mNotification.set(NOTIFICATION_TYPE_UPLOAD_ERROR, StringUtils.getString(R.string.notification_type_ecgdata_doctor_analysing));
                } else if (ECGPartDataUploadManager.getInstance().isDeviceUnbind()) {
                    mNotification.set(NOTIFICATION_TYPE_UPLOAD_ERROR, StringUtils.getString(R.string.notification_type_ecgdata_device_unbind));
                } else {
                    mNotification.set(NOTIFICATION_TYPE_UPLOAD_ERROR, StringUtils.getString(R.string.notification_type_ecgdata_upload_error));
                }
            } else {
                mNotification.set(NOTIFICATION_TYPE_UPLOAD_ERROR, "");
            }
            showToast = true;
        }

        // Despite its name, this flag shows no toast. It only fills ALL_READY and redraws at once,
        // and it stays false on the ping path because that path redraws from its callback.
        if (showToast) {
            mNotification.set(NOTIFICATION_TYPE_ALL_READY, StringUtils.getString(R.string.cardGuard_work_ok));
            refreshNotificationView();
        }
    }

    /**
     * Scans the slots in ascending order and shows the first one with text. For example, with
     * Bluetooth on, a device bound but not connected, the connect-failed text in slot 2 is shown
     * and the download layout is hidden. For slots 4 to 7 the download layout is left as it is. If
     * every slot is empty, the text is unchanged and the id becomes -1.
     */
    private void refreshNotificationView() {
        int nextNotification = -1;
        for (int i = 0; i < mNotification.size(); i++) {
            if (!TextUtils.isEmpty(mNotification.get(i))) {
                nextNotification = i;
                mNotificationTv.setText(mNotification.get(i));
                if (nextNotification == NOTIFICATION_TYPE_ALL_READY || nextNotification == NOTIFICATION_TYPE_NO_NETWORK_PERMISSION
                        || nextNotification == NOTIFICATION_TYPE_NO_NETWORK || nextNotification == NOTIFICATION_TYPE_UPLOAD_ERROR
                ) {

                } else {
                    setDownloadWeightVisible(false);
                }
                break;
            }
        }
        currentNotificationId = nextNotification;
    }

    /**
     * The index last shown by refreshNotificationView, or -1 when every slot was empty.
     */
    private int currentNotificationId;

    /**
     * When the screen is visible, real-time mode is opened. When it is hidden and the MQTT service
     * is available, the mode is also opened. When it is hidden and the service is unavailable, the
     * mode is closed. Drawing starts only when the screen is visible.
     */
    private void startEcg() {
        try {
            if (!rtcMqttCompat.isMqttServiceAvailable() && !isActivityVisibility) {
                setDeviceRealtimeModeEnable(false);
            } else {
                setDeviceRealtimeModeEnable(true);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        if (isActivityVisibility)
            ecgStartDraw();
    }

    private RtcMqttCompat rtcMqttCompat;
    private Disposable timeRecordDisposable;
    /**
     * Passed as the token to postAtTime, so a pending delayed draw start can be cancelled on its
     * own.
     */
    private final Object drawStartToken = new Object();

    /**
     * Real-time mode stays open exactly when the MQTT service is available, whatever the
     * visibility. Drawing always stops.
     */
    private void stopEcg() {
        try {
            setDeviceRealtimeModeEnable(rtcMqttCompat.isMqttServiceAvailable());
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        ecgStopDraw();

    }

    private void ecgStopDraw() {
        // Passing null drops every pending safeHandler() task, not just the draw start: queued
        // state refreshes and the 200 ms queryBindInfo post are dropped too.
        safeHandler().removeCallbacksAndMessages(null);
        // clear ecg data
        RealTimeManager.getInstance().clear();
        // Turning caching off after clearing keeps points from piling up in RealTimeManager while
        // nothing draws them.
        RealTimeManager.getInstance().setCanCached(false);

        if (mEcgChartView != null) {
            mEcgChartView.onPause();
            mEcgChartView.reset();
        }

    }

    private void ecgStartDraw() {
        Logger.d(TAG, "[应用日志][实时模式]ecgStartDraw()called: 正在开启心电图绘制");
        // This clears only an earlier delayed draw start, not other pending tasks on safeHandler().
        // It keeps repeated calls from onResume and the connected broadcast from stacking starts.
        safeHandler().removeCallbacksAndMessages(drawStartToken);

        // Drawing starts only with a real connection or with the fake data source. The fake source
        // also marks the MQTT helper as connected.
        if (BluetoothForwardService.isRealConnected() || FakeUtils.isFakeDataRun()) {
            if (FakeUtils.isFakeDataRun())
                rtcMqttCompat.setDeviceConnected(true);

            if (mEcgChartView != null) {
                // The line layout is set right away; the buffer is cleared, the settings applied
                // and the chart resumed one second later. The late clear drops any points that
                // arrived during the delay.
                setLineCount();
                safeHandler().postAtTime(() -> {
                    // clear ecg data
                    RealTimeManager.getInstance().clear();
                    RealTimeManager.getInstance().setCanCached(true);

                    ecgViewSetting();

                    // 开始画心电
                    mEcgChartView.onResume();
                }, drawStartToken, SystemClock.uptimeMillis() + 1000);

            }
        }

    }

    /**
     * Both commands are sent only while the device is really connected; otherwise the call does
     * nothing.
     */
    private void setDeviceRealtimeModeEnable(boolean enable) {
        if (BluetoothForwardService.isRealConnected()) {
            if (enable) {
                BluetoothStewarder.excuteCommand(new RealtimeOpenCommand());
            } else {
                BluetoothStewarder.excuteCommand(new RealtimeCloseCommand());
            }
        }
    }

    /**
     * Runs on each delayed draw start, so preference changes take effect the next time drawing
     * starts. The display mode is translation or sweep, R-peak and noise marks are off, the stroke
     * width is 2, and the filter mode is read from preferences.
     */
    private void ecgViewSetting() {
        Logger.d(TAG, "[应用日志][实时模式]：设置心电图相关参数");
        // 显示方式
        if (mEcgChartView != null) {
            boolean translation = SpCacheManager.getRealtimeModeTranslation(AppContext.mAppContext);
            mEcgChartView.setMode(translation ? ECGChartView.MODE_TRANSLATION : ECGChartView.MODE_SWEEP);

            // 线条粗细
            mEcgChartView.setDrawRPeak(false);
            mEcgChartView.setDrawNoise(false);
            mEcgChartView.setLineStrokeWidth(2f);
        }

        // 设置滤波类型
        RealTimeHelper.getInstance().setWaveMode(SpCacheManager.getWaveShowModel(AppContext.mAppContext));

    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownload(final int startAddress, final int endAddress, final int downloadAddress, final int currentTimeStamp) {
        // Addresses can wrap past the end of flash, so both sizes go through the wrap-aware
        // helpers below.
        showTransmissionDetailTv(startAddress, endAddress);
        int totalSize = caculateTotalSize(startAddress, endAddress);
        int completedSize = caculateCompletedSize(startAddress, downloadAddress);
        // The percentage is rounded to one decimal. For example, 512 of 2048
        // bytes gives 25.0.
        float progress = Math.round(completedSize * 100f / totalSize * 10f) / 10f;
        Logger.v(TAG, "[应用日志][医疗版]onDownload startAddress=" + startAddress + ", endAddress=" + endAddress + ", downloadAddress=" + downloadAddress
                + ",currentTimeStamp = " + currentTimeStamp
                + ",progress = " + progress);
        if (downloadTask == null) {
            downloadTask = new DownloadTask();
        }
        downloadTask.currentTimeStamp = currentTimeStamp;
        downloadTask.totalSize = totalSize;
        downloadTask.completedSize = completedSize;
        downloadTask.progress = progress;
        // runOnUiThread runs the task at once when already on the UI thread; otherwise it posts
        // it.
        runOnUiThread(downloadTask);


    }

    private void showTransmissionDetailTv(int startAddress, int endAddress) {
        // The check uses integer division in KiB, so the view appears only from 103,424 bytes (101
        // × 1024). A range of 102,400 bytes gives exactly 100 and stays hidden.
        sizeEnoughToShowDownloadView = caculateTotalSize(startAddress, endAddress) / 1024 > 100;
        showDownloadView = sizeEnoughToShowDownloadView;
        Logger.v(TAG, "[医疗版]sizeEnoughToShowDownloadView=" + sizeEnoughToShowDownloadView);

    }

    /**
     * Applies the latest download values to the views on the UI thread. Sizes are in bytes, and
     * the progress bar's maximum is reset to the current total on each run.
     */
    private class DownloadTask implements Runnable {
        int currentTimeStamp;
        int totalSize;
        int completedSize;
        float progress;

        @Override
        public void run() {
            Logger.v(TAG, "[医疗版]DownloadTask.run");
            setDownloadWeightVisible(showDownloadView);
            if (showDownloadView) {
                mDownloadProgressBar.setMax(totalSize);
                mDownloadProgressBar.setProgress(completedSize);
                // Integer.MIN_VALUE marks that no timestamp is available; the bar still updates,
                // but the text keeps its previous value.
                if (currentTimeStamp != Integer.MIN_VALUE) {
                    String progressText;
                    String averageSpeed = "--";
                    String expectedTime = "--";
                    if (char4Speed != 0) {
                        averageSpeed = String.valueOf(char4Speed);
                        // The remaining time is the number of bytes left, divided by 1000 and then
                        // by char4Speed, cut to whole seconds. For example, 204,800 total, 102,400
                        // done and a speed of 20.0 give 102.4 / 20 = 5.12, so 5 seconds.
                        expectedTime = DurationUtils.secToTime3((int) (((totalSize - completedSize) / 1000f) / char4Speed));
                    }
                    progressText = StringUtils.getString(R.string.download_time, FFDateUtils.time_(currentTimeStamp), expectedTime, averageSpeed);

                    mDownloadProgressTv.setText(progressText);
                    Logger.d(TAG, "[应用日志][医疗版]progressText = " + progressText);
                }

            }
        }
    }


    /**
     * Allows for wrap-around in the circular flash address space. If maxFlashAddress were 1000, a
     * start of 900 and an end of 100 would give 100 + 1000 − 900 = 200. Equal addresses give 0.
     */
    private int caculateTotalSize(int startAddress, int endAddress) {
        if (endAddress >= startAddress) {
            return endAddress - startAddress;
        } else {
            return endAddress + BluetoothForwardService.maxFlashAddress - startAddress;
        }
    }

    /**
     * Uses the same wrap rule as caculateTotalSize, measured from the start address to the current
     * download address.
     */
    private int caculateCompletedSize(int startAddress, int downloadAddress) {
        if (downloadAddress >= startAddress) {
            return downloadAddress - startAddress;
        } else {
            return downloadAddress + BluetoothForwardService.maxFlashAddress - startAddress;
        }
    }

    @Override
    public void onDownloadEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the size flag and hides the layout on the UI thread, so a late
                // DownloadTask run and this end update reach the views in posting order.
                sizeEnoughToShowDownloadView = false;
                setDownloadWeightVisible(false);
            }
        });
    }

    private void setDownloadWeightVisible(boolean show) {
        if (show) {
            mDownloadStatusLayout.setVisibility(View.VISIBLE);
        } else {
            mDownloadStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For multi-lead models, the line count comes from preferences and lead names are shown unless
     * only one line is drawn. Single-lead models always draw one line and never show names. The
     * major lead index comes from the device model.
     */
    private void setLineCount() {
        int deviceModel = CardioguardDeviceUtils.getDeviceModel(XUser.getDeviceSn());
        int majorLeadIndex = CardioguardDeviceUtils.getDeviceMajorLeadIndex(deviceModel);
        if (CardioguardDeviceUtils.isMultiLead(deviceModel)) {
            int lineCount = SpCacheManager.getMultiDeviceEcgLineCount(AppContext.mAppContext);
            mEcgChartView.setEcgLineCount(lineCount, 6, 0, majorLeadIndex);
            // 单通道显示时不显示导联名
            leadIndexNameView.setVisibility(lineCount != 1 ? View.VISIBLE : View.GONE);
        } else {
            mEcgChartView.setEcgLineCount(1, 6, 0, majorLeadIndex);
            leadIndexNameView.setVisibility(View.GONE);
        }
    }

    /**
     * US symbols keep '.' as the decimal separator, which Float.parseFloat needs. For example,
     * 1000 bytes over 3.0 gives "333.3", which parses to 333.3.
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("######0.0", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * On connect, this reopens real-time mode and drawing, refreshes the views, re-checks
     * keep-screen-on, and then marks the MQTT helper as connected.
     */
    private final FFIntentTask connectedTask = new FFIntentTask() {
        @Override
        public void execute(Intent e) {
            Logger.d(TAG, "[应用日志]收到广播：connected,isActivityVisibility = " + isActivityVisibility);
            startEcg();
            refreshUIData();
            setMobileKeepScreenOn();
            rtcMqttCompat.setDeviceConnected(true);
        }
    };
    /**
     * Once the device is disconnected, stopEcg's mode command does nothing, so this mainly stops
     * drawing, refreshes the views and tells the MQTT helper.
     */
    private final FFIntentTask disConnectedTask = new FFIntentTask() {
        @Override
        public void execute(Intent e) {
            Logger.d(TAG, "[应用日志]收到广播：disConnected, isActivityVisibility = " + isActivityVisibility);
            stopEcg();
            refreshUIData();
            setMobileKeepScreenOn();
            rtcMqttCompat.setDeviceConnected(false);
        }
    };

    private final FFIntentTask char1Task = new FFIntentTask() {
        @Override
        public void execute(Intent e) {
            Logger.v(TAG, "收到广播：char1");
            // Each broadcast of characteristic 1 reads the battery again, pushes it over MQTT and
            // uploads it.
            refreshBattery();
        }
    };

    private final FFIntentTask char4Task = new FFIntentTask() {
        @Override
        public void execute(Intent e) {
            Logger.v(TAG, "收到广播：char4");
            int bytes = e.getIntExtra("bytes", 0);
            float duration = e.getFloatExtra("duration", 0);
            // A missing or zero duration is ignored, which avoids dividing by zero; char4Speed
            // then keeps its last value.
            if (duration == 0) return;
            char4Speed = Float.parseFloat(mDecimalFormat.format(bytes / duration));
        }
    };

    private final FFIntentTask networkStatusTask = new FFIntentTask() {
        @Override
        public void execute(Intent e) {
            Logger.v(TAG, "收到广播：action=" + e.getAction());
            String action = e.getAction();
            // A server-connect broadcast skips the ping and treats the network as reachable. A
            // connectivity change runs the full ping check. This task is registered for both
            // actions.
            if (action.equalsIgnoreCase("com.sollatix.server.connect")) {
                refreshNotificationData(false);
            } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                refreshNotificationData(true);
            }
        }
    };

    private final FFIntentTask bluetoothStatusTask = new FFIntentTask() {
        @Override
        public void execute(Intent e) {
            refreshNotificationData(true);
        }
    };

    private final FFIntentTask ecgDataUploadErrorTask = new FFIntentTask() {
        @Override
        public void execute(Intent e) {
            // A true result refreshes without pinging. A false or missing result runs the full
            // network check.
            boolean result = e.getBooleanExtra("com.sollatix.ECGDATA_UPLOAD_RESULT", false);
            refreshNotificationData(!result);
        }
    };
    private final FFIntentTask spaceLimitTask = new FFIntentTask() {
        @Override
        public void execute(Intent e) {
            refreshNotificationData(true);
        }
    };
    private final FFIntentTask uploadDataProgressTask = new FFIntentTask() {
        @Override
        public void execute(Intent intent) {
            Logger.d(TAG, "[应用日志]收到广播：数据长传成功,action=" + intent.getAction());
            long currentUploadTime = intent.getLongExtra("current_upload_time", 0);
            // A missing or zero time is ignored, so the label is not refilled from the cache.
            if (currentUploadTime != 0) {
                refreshUploadProgress(currentUploadTime);
            }
        }
    };

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> list) {
        list.add(new FFBaseBroadcastEntity("com.sollatix.ACTION_PERIPHERAL_CONNECTED", connectedTask));
        list.add(new FFBaseBroadcastEntity("com.sollatix.ACTION_GATT_DISCONNECTED", disConnectedTask));
        list.add(new FFBaseBroadcastEntity("com.sollatix.ACTION_CHAR1_DATA_AVAILABLE", char1Task));

        list.add(new FFBaseBroadcastEntity("com.sollatix.CHAR4_SPEED", char4Task));
        list.add(new FFBaseBroadcastEntity(BluetoothAdapter.ACTION_STATE_CHANGED, bluetoothStatusTask));
        list.add(new FFBaseBroadcastEntity("com.sollatix.server.connect", networkStatusTask));
        list.add(new FFBaseBroadcastEntity(ConnectivityManager.CONNECTIVITY_ACTION, networkStatusTask));
        list.add(new FFBaseBroadcastEntity("com.sollatix.ECGPARTDATA_UPLOAD_SUCCESS_ACTION", uploadDataProgressTask));
        list.add(new FFBaseBroadcastEntity("com.sollatix.phone.space.not.enough", spaceLimitTask));
        list.add(new FFBaseBroadcastEntity("com.sollatix.ECGDATA_UPLOAD_RESULT", ecgDataUploadErrorTask));
        rtcMqttCompat.setBroadcastAction(list);
        return list;

    }

    /**
     * 查询绑定信息
     */
    private void queryBindInfo() {
        // Delayed by 200 ms on safeHandler(). A pause within that time runs ecgStopDraw, which
        // drops this post, so the bind time is not queried.
        safeHandler().postDelayed(() -> {
            BleDevice device = XUser.getLocalDevice(DynamicEcgActivity.this);
            if (device != null) {
                RetrofitManger.queryBindInfo(device, new HttpResObserver<BindCurInfo>() {
                    @Override
                    public void onRequestResult(BindCurInfo bindCurInfo) {
                        // A null result, an error, or no bound device all show the placeholder
                        // "--".
                        if (bindCurInfo != null) {
                            Logger.d(TAG, "[应用日志]queryBindInfo.onRequestResult()called:" + bindCurInfo);
                            mDeviceRunningTimeTv.setText("本次绑定时间：" + bindCurInfo.getBindingTime());
                        } else {
                            mDeviceRunningTimeTv.setText("本次绑定时间：--");
                        }
                    }

                    @Override
                    public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                        Logger.e(TAG, "[应用日志]queryBindInfo()called error:", e);
                        mDeviceRunningTimeTv.setText("本次绑定时间：--");
                        return true;
                    }
                });
            } else {
                mDeviceRunningTimeTv.setText("本次绑定时间：--");
            }
        }, 200);
    }

    /**
     * 查询检查项并设置
     */
    private void queryCheckOrder() {
        //初始化为隐藏状态
        setCheckOrderTvVisibility(View.GONE);
        MqttWithCheckOrderInterceptor.queryCheckOrder("1", XUser.getDeviceSn(), (checkOrder, orderStatus) -> {
            Logger.d(TAG, "[应用日志]queryCheckOrder()called:" + checkOrder);
            if (checkOrder != null) {
                setCheckOrderTvVisibility(View.VISIBLE);
                hospitalNumberTv.setText("住院号：" + (TextUtils.isEmpty(checkOrder.getHospitalNumber()) ? "--" : checkOrder.getHospitalNumber()));
                bedNumberTv.setText("床位号：" + (TextUtils.isEmpty(checkOrder.getBedNumber()) ? "--" : checkOrder.getBedNumber()));
                HospitalDevice hospitalDevice = SpCacheManager.getHospitalDevice(this, XUser.getDeviceSn());
                if (hospitalDevice != null) {
                    // The removal-time row is shown only when the cached hospital device marks the
                    // end time as required; otherwise it is hidden.
                    if (HospitalDevice.MustRepItems.isEndTimeMust(hospitalDevice.getMustRepItems())) {
                        SpanUtils spanUtils = new SpanUtils(this);
                        // Order status 2 shows a "removal time reached" label in orange; any other
                        // status shows the planned time. Both reformat the end time to month-day
                        // hour:minute, or show "--" when it is empty.
                        if (orderStatus == 2) {
                            spanUtils.append("已到达摘机时间：").setForegroundColor(Color.parseColor("#ff8c00"))
                                    .append(TextUtils.isEmpty(checkOrder.getOrderEndTime()) ? "--" : FFDateUtils.dateStringTransform(checkOrder.getOrderEndTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm")).setForegroundColor(Color.parseColor("#ff8c00"));
                        } else {
                            spanUtils.append("计划摘机时间：").append(TextUtils.isEmpty(checkOrder.getOrderEndTime()) ? "--" : FFDateUtils.dateStringTransform(checkOrder.getOrderEndTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
                        }
                        useTimeTv.setVisibility(View.VISIBLE);
                        useTimeTv.setText(spanUtils.create());
                    } else {
                        useTimeTv.setVisibility(View.GONE);
                    }
                } else {
                    useTimeTv.setVisibility(View.GONE);
                }

                // The listener captures this order object. Each new query replaces it, and a click
                // checks again that a device serial is present before opening the editor.
                editCheckOrderBtn.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        if (TextUtils.isEmpty(XUser.getDeviceSn())) {
                            showToast("请先绑定心电仪设备");
                            return;
                        }
                        UIHelper.editCheckOrder(DynamicEcgActivity.this, checkOrder);
                    }
                });

            }
        });
    }

    /**
     * Switches the hospital number, bed number, time and edit views together; the time row can
     * then be hidden again on its own in queryCheckOrder.
     */
    private void setCheckOrderTvVisibility(int visibility) {
        hospitalNumberTv.setVisibility(visibility);
        bedNumberTv.setVisibility(visibility);
        useTimeTv.setVisibility(visibility);
        editCheckOrderBtn.setVisibility(visibility);
    }

    /**
     * A single static formatter in the default locale, with Chinese month, day, hour and minute
     * labels, used by refreshUploadProgress.
     */
    public static final SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH时mm分");

    public DynamicEcgActivity() {

    }
}
