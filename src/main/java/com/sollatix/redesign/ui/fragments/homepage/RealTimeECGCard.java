/*
 * Runs the home page's live ECG card: it draws streamed points on a chart and shows battery,
 * elapsed device time, noise status and a single warning line. Drawing starts and stops with the
 * card's visibility and the peripheral connection, and each start or stop also broadcasts whether
 * the device's realtime mode should be on. A receiver registered in the constructor handles
 * connect, disconnect, data, point-loss and flash-storage broadcasts. A main-looper Handler runs
 * delayed work: the noise warning after 5 s, a stop-drawing check after 1 s, and noise statistics
 * from the RealTimeHelper listener. Warnings sit in a five-slot list, and the lowest-index
 * non-empty slot is the one shown.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.albetra.luckychart.charts.AbstractSurfaceChartView;
import com.albetra.luckychart.charts.ECGChartView;
import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.command.MainVisibleHolder;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.BatteryUploader;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.DurationUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.RtcMqttCompat;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.ui.fragments.card.Card;
import com.sollatix.redesign.ui.fragments.card.CardAdapter;
import com.sollatix.redesign.ui.fragments.card.MultiTypeEntity;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 实时心电图-card
 */
public class RealTimeECGCard extends Card<String> implements Handler.Callback {
    public static final String TAG = "RealTimeECGCard";
    public static final int CARD_TYPE_RealTimeECG = 1;
    /**
     * Each MSG_TYPE value is a slot index in mMsgList, and lower indexes win in refreshMsg. So an
     * electrode-off text (0) hides a noise (1) or low-power (3) text while it is set.
     * MSG_TYPE_NOISE also serves as a Handler message code.
     */
    public static final int MSG_TYPE_ELECTRODE_OFF = 0;
    public static final int MSG_TYPE_NOISE = 1;
    public static final int MSG_TYPE_POINT_LOSE = 2;
    public static final int MSG_TYPE_LOW_POWER = 3;
    public static final int MSG_TYPE_LOW_STORAGE = 4;
    /**
     * An empty string marks a slot with no warning; refreshMsg skips slots that TextUtils.isEmpty
     * reports as empty.
     */
    public static final String MSG_CONTENT_EMPTY = "";

    /**
     * These Handler codes are kept apart from MSG_TYPE_NOISE (1), which shares the same Handler.
     */
    private static final int CHECK_CAN_DRAW_ECG = 99;
    private static final int NOISE_SHOW = 100;

    /**
     * Formats the noise rate with two decimals, e.g. 0.4567 becomes "0.46".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("######0.00");

    /**
     * Bound to the main looper with this card as the callback, so handleMessage always runs on the
     * UI thread.
     */
    private Handler mHandler;
    private View mRealtimeInfoLayout;
    private View mECGNoDataLayout;
    private TextView mTimeTv;
    private ImageView mBatteryIv;
    private TextView mBatteryTv, mCardioguardPpowerTv;
    private TextView mWarningTv;
    private RealTimeHeartBeatCard realTimeHeartBeatCard;
    private ECGChartView mECGView;
    private TextView noiseShowTv;
    private TextView noiseChecker;
    /**
     * A 3-second timer that clears the electrode-off warning; each new electrode report disposes
     * it and starts a new one.
     */
    Disposable electrodeDisposable;

    /**
     * Changed only by onUIVisible and onUIInVisible. It decides whether a connect broadcast starts
     * drawing and whether a pending CHECK_CAN_DRAW_ECG stops it.
     */
    private boolean isVisible = false;
    /**
     * Used by refreshBattery to pass on each numeric battery percentage.
     */
    private RtcMqttCompat rtcMqttCompat;

    public RealTimeECGCard(Activity mActivity, CardAdapter adapter) {
        super(mActivity, adapter);
        mHandler = new Handler(mActivity.getMainLooper(), this);
        // The message list is built before the receiver is registered, because handlers such as
        // refreshMsg read mMsgList as soon as a broadcast arrives.
        initMsgData();
        registerBroadcast();
    }

    public void setRtcMqttCompat(RtcMqttCompat rtcMqttCompat) {
        this.rtcMqttCompat = rtcMqttCompat;
    }

    @Override
    public int getCardType() {
        return CARD_TYPE_RealTimeECG;
    }

    @Override
    public MultiTypeEntity<String> initTypeEntity() {
        return new MultiTypeEntity<>(CARD_TYPE_RealTimeECG, "实时心电图卡片");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_home_card_realtime_ecg;
    }

    public void setRealTimeHeartBeatCard(RealTimeHeartBeatCard realTimeHeartBeatCard) {
        this.realTimeHeartBeatCard = realTimeHeartBeatCard;
    }

    @Override
    public void convert(BaseViewHolder helper, MultiTypeEntity<String> data) {
        // Runs when the adapter binds the card's holder. Until then every view field is null, and
        // the methods below skip their view updates.
        Logger.v(TAG, "convert()called...:isVisible = " + isVisible);
        initECGChartView(helper);// 初始化实时心电图表
        // 录制总时间
        mTimeTv = helper.getView(R.id.tv_time);
        mTimeTv.setText(wrapHeartTimeText("--", "--", "--"));
        // 电池电量图片和文字
        mBatteryIv = helper.getView(R.id.iv_battery);
        mBatteryTv = helper.getView(R.id.tv_battery);
        mCardioguardPpowerTv = helper.getView(R.id.tv_cardioguard_power);
        // 提示警告文字
        mWarningTv = helper.getView(R.id.tv_warning);
        //噪音检测
        noiseShowTv = helper.getView(R.id.noiseShow);
        //心电仪未连接状态布局
        mECGNoDataLayout = helper.getView(R.id.layout_ecg_no_data);
        //心电仪已连接状态布局
        mRealtimeInfoLayout = helper.getView(R.id.layout_ecg_realtime_info);
        noiseChecker = helper.getView(R.id.noiseChecker);
        //开启实时心电图
        startECG();
        setNoDataLayoutVisibile();
        //刷新电量
        refreshBattery();
    }

    private void initECGChartView(BaseViewHolder helper) {
        mECGView = helper.getView(R.id.ecg_realtime_view);
        // Registers this chart as the realtime target of the RealTimeManager singleton, which
        // buffers the incoming points.
        RealTimeManager.getInstance().setRealtime(mECGView);
        mECGView.initDefaultChartData(false, false);
        // Runs once per rendered frame. It checks whether drawing should go on, moves the buffered
        // points into the chart and watches the backlog.
        mECGView.setFrameRenderCallback(new AbstractSurfaceChartView.FrameRenderCallback() {
            @Override
            public void onPrepareNextFrame(long frameDuration) {
                checkDrawValid();
                //缓存点+偏移点--> 绘制点
                ECGPointValue[] pointToPlot = RealTimeManager.getInstance().shiftPointToPlot();
                mECGView.updatePointsToRender(pointToPlot);
                startPrintCache();
            }
        });
    }


    @Override
    public boolean handleMessage(Message msg) {
        Logger.v(TAG, "handleMessage()called :what = " + msg.what + ",isVisible = " + isVisible);
        // Arrives only if noise has lasted 5 s with no non-noise heart-rate value cancelling it;
        // see notifyNoise.
        if (msg.what == MSG_TYPE_NOISE) {
            mMsgList.set(MSG_TYPE_NOISE, MSG_CONTENT_NOISE);
            refreshMsg();
        } else if (msg.what == CHECK_CAN_DRAW_ECG) {//延迟检查是否可以开启心电图绘制
            if (isVisible) {
                if (!BluetoothForwardService.isRealConnected()) {
                    // 只要没连接就停止启动心电图
                    if (mECGView != null) mECGView.post(new Runnable() {
                        @Override
                        public void run() {
                            ecgStopDraw();
                        }
                    });
                }
            } else {
                if (mECGView != null) mECGView.post(new Runnable() {
                    @Override
                    public void run() {
                        ecgStopDraw();
                    }
                });
            }
        } else if (msg.what == NOISE_SHOW) {
            // The values come from the noise listener set in onUIVisible; missing rate or duration
            // keys read as 0.
            Bundle noiseBundle = msg.getData();
            boolean isNoise = noiseBundle.getBoolean("isNoise");
            int noiseVisible = isNoise ? View.VISIBLE : View.GONE;
            Logger.v(TAG, "isNoise = " + isNoise);
            // The visibility is changed only when it differs, which avoids needless layout passes
            // on frequent noise callbacks.
            if (noiseVisible != noiseShowTv.getVisibility()) {
                noiseShowTv.setVisibility(noiseVisible);
            }
            //噪音率信息
            float noiseRate = noiseBundle.getFloat("noiseRate", 0.0f);
            long noiseDuration = noiseBundle.getLong("duration", 0);
            // Medical and market modes hide the noise-rate line. Other modes show, for example,
            // duration 12 and rate 0.4567 as "[12]" seconds and "[0.46]".
            if (AppMode.isMedical() || AppMode.isMarketMode()) {
                noiseChecker.setVisibility(View.GONE);
            } else {//非医疗模式显示噪音率
                noiseChecker.setVisibility(View.VISIBLE);
                noiseChecker.setText("检出时长:[" + noiseDuration + "]秒" + ",噪音率:[" + mDecimalFormat.format(noiseRate) + "]");
            }
        }
        // Returning true marks every message as handled, so the Handler does not fall back to its
        // own handleMessage.
        return true;
    }

    private void checkDrawValid() {
        // Drawing is valid only while the card is visible and the device is connected.
        if (isVisible && BluetoothForwardService.isRealConnected()) { //不可见或未连接时延迟一秒检查是否停止绘制
            return;
        }
        // This runs every frame, so the hasMessages check keeps a single pending check instead of
        // queuing one per frame.
        if (mHandler.hasMessages(CHECK_CAN_DRAW_ECG)) {
            return;
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_CAN_DRAW_ECG), 1000);
    }

    /**
     * 缓存积压过多时重置心电图并提示延迟
     */
    private void startPrintCache() {
        // More than 500 buffered points means the chart has fallen behind. The chart, the buffer
        // and the heart-beat card are reset so drawing starts again from live data.
        if (RealTimeManager.getInstance().getCacheSize() > 500) {
            // runOnUiThread runs the block at once on the UI thread, or otherwise queues it there,
            // because it touches views and shows a toast.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mECGView != null) {
                        mECGView.reset();
                        RealTimeManager.getInstance().clear();
                        if (realTimeHeartBeatCard != null) {
                            realTimeHeartBeatCard.reset();
                        }
                        //进入营销模式后不再显示此错误信息
                        if (!AppMode.isMarketMode()) {
                            ToastUtils.makeText(mActivity, StringUtils.getString(R.string.real_time_delay_error));
                        }
                    }
                }
            });
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcast() {
        // The receiver is registered on the activity for six actions and is removed only in
        // unregisterBroadcast.
        IntentFilter filter = new IntentFilter("com.sollatix.ACTION_PERIPHERAL_CONNECTED");
        filter.addAction("com.sollatix.ACTION_CHAR1_DATA_AVAILABLE");
        filter.addAction("com.sollatix.ACTION_CHAR3_DATA_AVAILABLE");
        filter.addAction("com.sollatix.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.sollatix.ACTION_POINT_LOSE");
        filter.addAction("com.sollatix.ACTION_FLASH_STORAGE_PERCENT");
        mActivity.registerReceiver(mReceiver, filter);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.sollatix.ACTION_PERIPHERAL_CONNECTED":
                    // On connect, drawing, battery and the time counter restart only if the card
                    // is visible and bound. The layout switch runs either way.
                    if (isVisible && mECGView != null) {
                        startECG();
                        refreshBattery();
                        startRecord();
                    }
                    setNoDataLayoutVisibile();
                    break;
                case "com.sollatix.ACTION_CHAR1_DATA_AVAILABLE":
                    refreshBattery();
                    // 实时接收设备电极异常情况
                    int electrode = intent.getIntExtra("com.sollatix.ELECTRODE", 0);
                    checkElectrodeStatus(electrode);
                    break;
                case "com.sollatix.ACTION_CHAR3_DATA_AVAILABLE":
                    //刷新心率噪音
                    refreshHeartRate(intent);
                    break;
                case "com.sollatix.ACTION_GATT_DISCONNECTED":
                    // Once disconnected, refreshBattery reads status 0 because isRealConnected is
                    // false.
                    if (mECGView != null) {
                        stopECG();
                        stopRecord();
                        //断开后更新电量显示为"0"
                        refreshBattery();
                    }
                    setNoDataLayoutVisibile();
                    // 断开连接后清空消息列表并刷新消息文字
                    initMsgData();
                    refreshMsg();
                    break;
                case "com.sollatix.ACTION_POINT_LOSE":
                    // 丢点通知
                    refreshPointLoseInfo();
                    break;
                case "com.sollatix.ACTION_FLASH_STORAGE_PERCENT":
                    // flash报警
                    refreshFlashStoragePercent(intent);
                    break;
            }
        }
    };

    /**
     * 刷新心率/噪音，并过滤无效数据
     */
    public void refreshHeartRate(Intent intent) {
        //获取心率实时值
        int realTimeHr = intent.getIntExtra("realTime_heartRate", -2);
        if (realTimeHr == -2) {
            return;
        }
        // -12 marks a noise sample. Repeated -12 values keep the first 5 s timer, so the warning
        // appears 5 s after the first one unless a normal value arrives in between.
        if (realTimeHr == -12) {
            notifyNoise(true);
        } else {//不是噪音时，清除噪音标识
            // A normal value cancels the pending noise message and clears the slot, removing the
            // warning at once.
            notifyNoise(false);
            mMsgList.set(MSG_TYPE_NOISE, MSG_CONTENT_EMPTY);
        }
        refreshMsg();
    }

    /**
     * 噪音持续5秒后显示噪音提示，无噪音时取消
     */
    private void notifyNoise(boolean noise) {
        if (noise) {
            // An existing pending message is not restarted, so a steady stream of noise values
            // does not keep pushing the warning back.
            if (!mHandler.hasMessages(MSG_TYPE_NOISE)) {
                mHandler.sendEmptyMessageDelayed(MSG_TYPE_NOISE, 5000L);
            }
        } else {
            mHandler.removeMessages(MSG_TYPE_NOISE);
        }
    }

    /**
     * 显示当前fragment
     */
    public void onShow() {
        Logger.v(TAG, "onShow() called");
        if (mECGView != null) {
            // The chart and the point buffer are cleared before resuming, so points buffered while
            // hidden are not drawn.
            mECGView.reset();
            RealTimeManager.getInstance().clear();
            mECGView.onVisibleChanged(true);
            delayResume();
        }
    }

    /**
     * 隐藏当前fragment
     */
    public void onHide() {
        Logger.v(TAG, "onHide() called");
        if (mECGView != null) {
            // Only the chart is paused here. Device realtime mode and isVisible stay as they are.
            mECGView.onPause();
        }
    }

    private void delayResume() {
        // The lead layout is applied before the reset and resume, so the resumed chart uses the
        // current device and stored line count.
        setLineCount();
        mECGView.reset();
        mECGView.onResume();
    }

    @Override
    public void onUIInVisible() {
        super.onUIInVisible();
        // The flag is cleared before stopECG, so a frame arriving now schedules a stop check
        // rather than going on.
        isVisible = false;
        Logger.d(TAG, "onUIInVisible() called...");
        if (mECGView != null) {
            mECGView.setVisible(false);
            mECGView.onVisibleChanged(false);
        }
        //不可见停止心电图
        stopECG();
        setNoDataLayoutVisibile();
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        isVisible = true;
        Logger.d(TAG, "onUIVisible() called...");
        if (mECGView != null) {
            mECGView.setVisible(true);
            mECGView.onVisibleChanged(true);
        }
        // 界面可见，开启心电图
        startECG();

        refreshBattery();
        setNoDataLayoutVisibile();
        // 界面可见并且连接上蓝牙后，启动用时计时器
        if (BluetoothForwardService.isRealConnected()) {
            startRecord();
        }
        // Replaces any earlier listener. Each callback is repacked into a NOISE_SHOW message so
        // the views change on the main-looper Handler.
        RealTimeManager.getInstance().setNoiseListener(new RealTimeHelper.OnNoiseListener() {
            @Override
            public void onNoise(long duration, float noiseRate, boolean isNoise) {
                Message noiseMessage = mHandler.obtainMessage(NOISE_SHOW);
                Bundle data = new Bundle();
                data.putFloat("noiseRate", noiseRate);
                data.putBoolean("isNoise", isNoise);
                data.putLong("duration", duration);
                noiseMessage.setData(data);
                mHandler.sendMessage(noiseMessage);
            }
        });
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onCardClick() {

    }

    @Override
    public void onChildViewClick(View childView) {

    }

    /**
     * @Description 设置 心电图表 显示导联数
     */
    private void setLineCount() {
        String serialNumber = XUser.getDeviceSn();
        int deviceModel = CardioguardDeviceUtils.getDeviceModel(serialNumber);
        int majorLeadIndex = CardioguardDeviceUtils.getDeviceMajorLeadIndex(deviceModel);
        boolean isMultiLead = CardioguardDeviceUtils.isMultiLead(deviceModel);
        // Single-lead devices always get 1 line with 8 visible. Multi-lead devices use the stored
        // line count, and the visible count drops to 6 when more than one line is stored. For
        // example, stored 3 gives (3, 6) and stored 1 gives (1, 8).
        int visibleLineCounts = 8;
        if (isMultiLead) {
            int ecgLineCount = SpCacheManager.getMultiDeviceEcgLineCount(AppContext.mAppContext);
            int displayCount = ecgLineCount > 1 ? 6 : visibleLineCounts;
            mECGView.setEcgLineCount(ecgLineCount, displayCount, 0, majorLeadIndex);
        } else {
            mECGView.setEcgLineCount(1, visibleLineCounts, 0, majorLeadIndex);
        }
    }

    /**
     * Exactly one of the two layouts is visible, chosen by the current connection state.
     */
    public void setNoDataLayoutVisibile() {
        if (mECGNoDataLayout != null) {
            mECGNoDataLayout.setVisibility(BluetoothForwardService.isRealConnected() ? View.GONE : View.VISIBLE);
        }
        if (mRealtimeInfoLayout != null) {
            mRealtimeInfoLayout.setVisibility(BluetoothForwardService.isRealConnected() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @Description 实时模式启动心电图绘制
     */
    private void startECG() {
        Logger.d(TAG, "[实时模式]：开启心电图功能:startECG()");
        if (mECGView == null) {
            Logger.d(TAG, "心电图控件还未加载,停止startECG():isVisible = " + isVisible);
            return;
        }
        // A stop check queued earlier is dropped, so it cannot stop the drawing that is starting
        // now.
        mHandler.removeMessages(CHECK_CAN_DRAW_ECG);
        ecgStartDraw();
    }

    /**
     * @Description 实时模式停止心电图绘制
     */
    private void stopECG() {
        Logger.d(TAG, "[实时模式]：关闭心电图功能:stopECG():isVisible = " + isVisible);
        ecgStopDraw();
        // The drawing has already stopped before this point. A failure while broadcasting the
        // device state is only logged.
        try {
            // 只有在连接上设备的情况下才需要关闭实时模式
            if (BluetoothForwardService.isRealConnected()) {
                setDeviceRealtimeModeEnable(false);
            } else {
                Logger.d(TAG, "未连接设备，不需要关闭心电仪实时模式");
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * @Description 实时模式开始绘制心电图表
     */
    private void ecgStartDraw() {
        Logger.d(TAG, "[实时模式]：ecgStartDraw()called:isVisible = " + isVisible);
        //通知开启实时模式
        setDeviceRealtimeModeEnable(true);
        //重置缓存
        RealTimeManager.getInstance().clear();
        RealTimeManager.getInstance().setCanCached(true);
        if (mECGView != null) {
            ecgViewSetting();
            delayResume();
        }
        if (realTimeHeartBeatCard != null) {
            // Tells the heart-beat card to start showing values along with the chart.
            realTimeHeartBeatCard.setStartShow(true);
        }
    }

    /**
     * 心电图相关设置
     */
    private void ecgViewSetting() {
        Logger.d(TAG, "[实时模式]：设置心电图相关参数:isVisible = " + isVisible);
        if (mECGView != null) {
            //是否平移模式
            boolean isTranslation = SpCacheManager.getRealtimeModeTranslation(AppContext.mAppContext);
            // A stored preference picks translation or sweep mode; R-peak and noise markers are
            // always off in this card.
            mECGView.setMode(isTranslation ? ECGChartView.MODE_TRANSLATION : ECGChartView.MODE_SWEEP);
            //是否绘制R波
            mECGView.setDrawRPeak(false);
            //是否绘制噪音
            mECGView.setDrawNoise(false);
        }
        // The wave mode is set on the helper even when the chart view is null.
        RealTimeHelper.getInstance().setWaveMode(SpCacheManager.getWaveShowModel(AppContext.mAppContext));
    }

    /**
     * @Description 实时模式结束绘制心电图表
     */
    private void ecgStopDraw() {
        Logger.d(TAG, "[实时模式]：正在关闭心电图绘制:isVisible = " + isVisible);
        // Caching is turned off before the clear, so no new points land in the buffer after it is
        // emptied.
        RealTimeManager.getInstance().setCanCached(false);
        RealTimeManager.getInstance().clear();
        // The chart is reset and paused only if its renderer is running, so stopping twice leaves
        // the chart alone.
        if ((mECGView != null) && (mECGView.getChartComputator().getChartRenderer().isResumed())) {
            mECGView.reset();
            mECGView.onPause();
        }
        if (realTimeHeartBeatCard != null) {
            realTimeHeartBeatCard.setStartShow(false);
            realTimeHeartBeatCard.reset();
        }
    }

    /**
     * @Description 通知 实时数据模式可用,或者停止
     */
    private void setDeviceRealtimeModeEnable(boolean enable) {
        if (enable) {
            Logger.d(TAG, "[实时模式]：setDeviceRealtimeModeEnable()called:isVisible = " + isVisible);
        } else {
            Logger.d(TAG, "[实时模式]：setDeviceRealtimeModeEnable()called:isVisible = " + isVisible);
        }
        //标记主界面是否在前台
        AppContext.isMainAtFront = enable;
        MainVisibleHolder forward = new MainVisibleHolder();
        forward.setVisible(enable);
        // The same string serves as the intent action and as the extra key holding the
        // MainVisibleHolder. The broadcast goes out through the application context.
        Intent localIntent = new Intent("com.sollatix.demo.MAIN_STATE_ACTION");
        localIntent.putExtra("com.sollatix.demo.MAIN_STATE_ACTION", forward);
        AppContext.mAppContext.sendBroadcast(localIntent);
    }

    /**
     * 刷新电量
     */
    public void refreshBattery() {
        // While disconnected the status is forced to 0 instead of the cached value, so a
        // disconnect shows the level that 0 maps to.
        int batteryStatus = BluetoothForwardService.isRealConnected() ? SpCacheManager.findBatteryStatus(AppContext.mAppContext) : 0;
        int batteryLevel = CardioguardDeviceUtils.transformBatteryLevel(batteryStatus);
        int batteryProgress = CardioguardDeviceUtils.transformBatteryProgress(batteryStatus);
        // The upload happens on every call, even before the views are bound.
        BatteryUploader.getInstance().upload(XUser.getDeviceSn(), batteryProgress);
        if (mBatteryTv != null && mBatteryIv != null) {
            mBatteryIv.setImageLevel(batteryLevel);
            // -1 表示正在充电
            if (batteryProgress == -1) {
                mBatteryTv.setText(R.string.charging);
                mCardioguardPpowerTv.setVisibility(View.GONE);
            } else {
                mCardioguardPpowerTv.setVisibility(View.VISIBLE);
                mBatteryTv.setText(batteryProgress + "%");
                rtcMqttCompat.refreshDeviceBattery(batteryProgress);
            }
            // The range is 0 to 25 inclusive, so 25 sets the low-power warning and 26 clears it.
            // Charging (-1) clears it too.
            if (batteryProgress >= 0 && batteryProgress <= 25) {
                mMsgList.set(MSG_TYPE_LOW_POWER, MSG_CONTENT_LOW_POWER);
            } else {
                mMsgList.set(MSG_TYPE_LOW_POWER, MSG_CONTENT_EMPTY);
            }
            refreshMsg();
        }
    }

    /**
     * 停止记录录制时间
     */
    private void stopRecord() {
        // Disposing stops the interval, and the text goes back to the placeholder below.
        if (timeRecordDisposable != null) {
            timeRecordDisposable.dispose();
        }
        if (mTimeTv != null) {
            mTimeTv.setText(wrapHeartTimeText("--", "--", "--"));
        }
        //清除噪音时长
        RealTimeManager.getInstance().clearNoiseRecord();
        if (noiseShowTv != null) {
            noiseShowTv.setVisibility(View.GONE);
        }
    }

    private Disposable timeRecordDisposable;

    /**
     * 开始录制时间，按设备开机时间每秒刷新
     */
    private void startRecord() {
        // Any earlier timer is disposed and the text reset first, so only one counter ever updates
        // mTimeTv.
        stopRecord();
        if (timeRecordDisposable != null && !timeRecordDisposable.isDisposed()) {
            return;
        }
        // Starts 1 s from now and ticks each second. RxJava's interval runs on its computation
        // scheduler, and observeOn moves the results to the main thread.
        timeRecordDisposable = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                .map(new Function<Long, CharSequence>() {
                    @Override
                    public CharSequence apply(Long aLong) throws Exception {
                        CharSequence heartTime = wrapHeartTimeText("--", "--", "--");
                        long bootTime = BluetoothForwardService.sDeviceBootTime;
                        // The time is shown only when the device reported a boot time and its time
                        // is flagged correct; otherwise the placeholder stays.
                        if (bootTime > 0 && BluetoothForwardService.isDeviceTimeConrret) {
                            // Elapsed seconds since the device booted. For example, a boot time
                            // 3725 s ago gives 3725, which DurationUtils splits into hour, minute
                            // and second.
                            long time = System.currentTimeMillis() / 1000 - bootTime;
                            heartTime = wrapHeartTimeText(DurationUtils.toHour(time), DurationUtils.toMinute(time), DurationUtils.toSecond(time));
                        }
                        return heartTime;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence time) throws Exception {
                        if (time != null && mTimeTv != null) {
                            // The text is set only when it changed.
                            if (!time.toString().equalsIgnoreCase(mTimeTv.getText().toString())) {
                                mTimeTv.setText(time);
                            }
                        }
                    }
                });
    }

    public CharSequence wrapHeartTimeText(String hour, String minute, String second) {
        // Builds a label from the string resource followed by "h:m:s", styled with the opaque ARGB
        // color 0xFF484654 in bold.
        return new SpanUtils(mActivity).append(StringUtils.getString(R.string.record_duration)).append(hour + ":" + minute + ":" + second)
                .setForegroundColor(0xFF484654).setBold().create();
    }

    private Disposable mPointLoseDisposable;

    /**
     * 检查电极脱落状态
     */
    private void checkElectrodeStatus(final int electrodeStatus) {
        // Reports before the card is bound, and reports of 0, are ignored.
        if (mWarningTv == null) return;
        if (electrodeStatus == 0) return;
        mMsgList.set(MSG_TYPE_ELECTRODE_OFF, MSG_CONTENT_ELECTRODE_OFF);
        refreshMsg();
        // Each nonzero report restarts the 3 s timer, so the warning clears 3 s after the last
        // report.
        if (electrodeDisposable != null) {
            electrodeDisposable.dispose();
        }
        electrodeDisposable = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        mMsgList.set(MSG_TYPE_ELECTRODE_OFF, MSG_CONTENT_EMPTY);
                        refreshMsg();
                    }
                });
    }

    public void unregisterBroadcast() {
        Logger.w(TAG, "unregisterBroadcast:isVisible = " + isVisible);
        if (mActivity != null) {
            // Undoes the constructor's registration and stops the elapsed-time counter.
            mActivity.unregisterReceiver(mReceiver);
        }
        if (timeRecordDisposable != null) {
            timeRecordDisposable.dispose();
        }
    }

    /**********
     * 消息模块：电极脱落、噪音、数据丢点、低电量、存储空间不足
     * **********/

    public String MSG_CONTENT_ELECTRODE_OFF;// 有电极脱落
    public String MSG_CONTENT_NOISE;// 当前检测有噪音
    public String MSG_CONTENT_POINT_LOSE;// 有数据丢失
    public String MSG_CONTENT_LOW_POWER;// 当前电量低
    public String MSG_CONTENT_LOW_STORAGE;// 当前存储空间不足
    /**
     * Always five entries, one per MSG_TYPE index, each either a message or MSG_CONTENT_EMPTY.
     */
    private List<String> mMsgList;

    /**
     * 初始化消息列表
     */
    private void initMsgData() {

        MSG_CONTENT_ELECTRODE_OFF = StringUtils.getString(R.string.MSG_CONTENT_ELECTRODE_OFF);
        MSG_CONTENT_NOISE = StringUtils.getString(R.string.MSG_CONTENT_NOISE);
        MSG_CONTENT_POINT_LOSE = StringUtils.getString(R.string.MSG_CONTENT_POINT_LOSE);
        MSG_CONTENT_LOW_POWER = StringUtils.getString(R.string.MSG_CONTENT_LOW_POWER);
        MSG_CONTENT_LOW_STORAGE = StringUtils.getString(R.string.MSG_CONTENT_LOW_STORAGE);

        mMsgList = new ArrayList<>();
        // Five slots match MSG_TYPE 0 to 4, so set() calls with those indexes stay in range.
        for (int i = 0; i < 5; i++) {
            mMsgList.add(MSG_CONTENT_EMPTY);
        }
    }

    /***
     * 刷新消息提示
     */
    private void refreshMsg() {
        String content = "";
        // Only the first non-empty slot is shown. For example, if noise (1) and low power (3) are
        // both set, the noise text shows. Nothing shows while disconnected.
        if (BluetoothForwardService.isRealConnected()) {// 连接上才有消息提示，否则没有消息提示
            Iterator<String> iterator = mMsgList.iterator();
            while (iterator.hasNext()) {
                String msg = iterator.next();
                if (!TextUtils.isEmpty(msg)) {
                    content = msg;
                    break;
                }
            }
        }

        // No text hides the warning view completely.
        if (TextUtils.isEmpty(content)) {
            if (mWarningTv != null) {
                mWarningTv.setText("");
                mWarningTv.setVisibility(View.GONE);
            }
        } else {
            if (mWarningTv != null) {
                // Text and visibility are set only when the text changes.
                if (!content.equalsIgnoreCase(mWarningTv.getText().toString())) {
                    mWarningTv.setText(content);
                    mWarningTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 刷新丢点信息
     */
    private void refreshPointLoseInfo() {
        mMsgList.set(MSG_TYPE_POINT_LOSE, MSG_CONTENT_POINT_LOSE);
        refreshMsg();

        // The previous timer is cancelled, so a new point loss keeps the warning up for another
        // full 3 s.
        if (mPointLoseDisposable != null) {
            mPointLoseDisposable.dispose();
            mPointLoseDisposable = null;
        }

        mPointLoseDisposable = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        mMsgList.set(MSG_TYPE_POINT_LOSE, MSG_CONTENT_EMPTY);
                        refreshMsg();
                    }
                });
    }

    /***
     * 刷新Flash存储空间百分比
     */
    private void refreshFlashStoragePercent(Intent intent) {
        // -1 is the default when the extra is absent. Values of 95 and above set the low-storage
        // slot, and lower values leave it unchanged; initMsgData clears it on disconnect.
        int percent = intent.getIntExtra("com.sollatix.ACTION_FLASH_STORAGE_PERCENT", -1);
        if (percent == -1) return;
        if (percent >= 95) {
            mMsgList.set(MSG_TYPE_LOW_STORAGE, MSG_CONTENT_LOW_STORAGE);
            refreshMsg();
        }
    }
}
