/*
 * Displays live heart rate, the edr value, battery level and the ECG waveform for one kin entry
 * passed in the arguments. onCreate registers a local broadcast receiver whose intent extras feed
 * setHr, setEdr and setBattery, and it creates the MQTT receiver helper. Becoming visible resets
 * the RealTimeManager singleton and the ECG view, then looks up the device's channel by serial;
 * the response decides whether to start, restart or stop the MQTT subscription. Becoming invisible
 * clears the cache and stops the subscription. The ECG view pulls its points from RealTimeManager
 * on every rendered frame.
 */
package com.sollatix.redesign.ui.fragments.kins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetra.luckychart.charts.ECGChartView;
import com.albetra.luckychart.model.ECGPointValue;
import com.albetra.mqtt.IMqttConnectCallback;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.mqttreceive.MqttReceiveCompat;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.chart.view.HeartRateRealtimeChartView;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.List;

/**
 * 查看亲友实时数据界面
 */
public class KinRealtimeEcgFragment extends AbsFragment {
    private static final String TAG = "KinRealtimeEcgFragment";
    private KinBindInfo kinBindInfo;
    //实时折线图
    private HeartRateRealtimeChartView heartRateChartView;
    private TextView heart_rate_trend_chart_tv;
    //实时心率区域
    private View beatLayout, beatEdrLayout;
    //实时心率视图
    private TextView realAvgHeartBeat2;
    private TextView edrTv;

    //电量设置
    private ImageView mBatteryIv;
    private TextView mBatteryTv;

    private ECGChartView mECGView;
    private View layout_ecg_no_data;
    /**
     * Used both as the broadcast action and as the prefix for the extra keys, which end in "-hr",
     * "-edr" and "-battery".
     */
    public static final String MQTT_RECEIVE_REALTIME_HR_ACTION = "MQTT_RECEIVE_REALTIME_HR_ACTION";
    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Channel id of the current subscription, or null when there is none. The config response
     * compares against it so that the same channel is not subscribed twice.
     */
    private String lastChannelId;
    private MqttReceiveCompat mqttReceiveCompat;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Stays null if the argument is absent. onUIVisible calls getDeviceSn on it without a
            // check, so the fragment must be created with this argument.
            kinBindInfo = (KinBindInfo) arguments.getSerializable(KinBindInfo.class.getSimpleName());
        }
        Logger.d(TAG, "[KinRealtimeEcgFragment] kinBindInfo = "+kinBindInfo);

        mqttReceiveCompat = new MqttReceiveCompat(mActivity, new IMqttConnectCallback.Stub() {
            @Override
            public void onConnectCallback(boolean connect) throws RemoteException {

            }

            @Override
            public void extraCode(int code, String msg) throws RemoteException {

            }
        });

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity.getApplicationContext());
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // When an extra is missing, these defaults are returned; each one is a value that
                // its setter discards.
                setHr(intent.getIntExtra(MQTT_RECEIVE_REALTIME_HR_ACTION + "-hr", -2));
                setEdr(intent.getIntExtra(MQTT_RECEIVE_REALTIME_HR_ACTION + "-edr", -1));
                setBattery(intent.getIntExtra(MQTT_RECEIVE_REALTIME_HR_ACTION + "-battery", -1));
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MQTT_RECEIVE_REALTIME_HR_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so broadcasts still reach the
        // setters while the fragment is invisible.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onbind(View rootView) {
        //隐藏时间
        rootView.findViewById(R.id.tv_time).setVisibility(View.GONE);
        layout_ecg_no_data = rootView.findViewById(R.id.layout_ecg_no_data);
        rootView.findViewById(R.id.textView66).setVisibility(View.VISIBLE);
        //隐藏实时趋势
        rootView.findViewById(R.id.textView28).setVisibility(View.GONE);
        //隐藏实时区域弹出提示框
        rootView.findViewById(R.id.textView45).setVisibility(View.GONE);

        //实时心率折线图
        heartRateChartView = rootView.findViewById(R.id.realHeartRateChart);
        heartRateChartView.setParam(0, 200, 5);

        beatLayout = rootView.findViewById(R.id.beat_layout);
        beatEdrLayout = rootView.findViewById(R.id.beat_edr_layout);
        realAvgHeartBeat2 = rootView.findViewById(R.id.realAvgHeartBeat2);
        edrTv = rootView.findViewById(R.id.edrbr);
        heart_rate_trend_chart_tv = rootView.findViewById(R.id.heart_rate_trend_chart_tv);

        // Shows the area that holds both heart rate and edr, and hides the heart-rate-only area.
        beatEdrLayout.setVisibility(View.VISIBLE);
        beatLayout.setVisibility(View.GONE);
        heart_rate_trend_chart_tv.setVisibility(View.VISIBLE);

        mBatteryIv = (ImageView) rootView.findViewById(R.id.iv_battery);
        mBatteryTv = (TextView) rootView.findViewById(R.id.tv_battery);


        mECGView = rootView.findViewById(R.id.ecg_realtime_view);
        // The singleton receives this view, and the frame callback below takes the next batch of
        // points from it on every frame.
        RealTimeManager.getInstance().setRealtime(mECGView);
        mECGView.initDefaultChartData(false, false);
        mECGView.setFrameRenderCallback(duration -> {
            ECGPointValue[] points = RealTimeManager.getInstance().shiftPointToPlot();
            mECGView.updatePointsToRender(points);
        });
    }

    private void setUnSupportView(int visibility) {
        layout_ecg_no_data.setVisibility(visibility);
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        // Clears the cache and turns caching on before the subscription starts, so no leftover
        // points from an earlier session get drawn.
        RealTimeManager.getInstance().clear(true);
        RealTimeManager.getInstance().setCanCached(true);
        if (mECGView != null) {
            mECGView.reset();
            mECGView.onResume();
        }
        // The no-data layout stays visible until the config response finds a channel.
        setUnSupportView(View.VISIBLE);
        getChannelIdByDeviceSn(kinBindInfo.getDeviceSn());
    }

    @Override
    public void onUIInVisivle() {
        super.onUIInVisivle();
        // Turns caching off so points are not buffered while hidden. The chart is paused only if
        // its renderer reports that it is resumed.
        RealTimeManager.getInstance().clear(true);
        RealTimeManager.getInstance().setCanCached(false);
        if (mECGView != null && mECGView.getChartComputator().getChartRenderer().isResumed()) {
            mECGView.reset();
            mECGView.onPause();
        }
        // Resetting this means the next time the fragment becomes visible, the config response
        // starts a new subscription instead of seeing the same id and doing nothing.
        lastChannelId = null;
        mqttReceiveCompat.stopMqttServer(true);
    }

    private void setHr(int hr) {
        // The value -2 is the default for a missing extra. These three values leave both the chart
        // and the text unchanged.
        if (hr == -2 || hr == -1||hr==-12) {
            return;
        }

        if (heartRateChartView != null)
            heartRateChartView.assembleHeartBeat(hr);
        SpanUtils spanUtils = new SpanUtils(mActivity);
        // For example, hr 72 gives "72" followed by the per-minute unit string, with the unit
        // styled by the calls that follow.
        spanUtils.append(String.valueOf(hr)).append(StringUtils.getString(R.string.times_per_minute)).setFontSize(8, true).setForegroundColor(Color.parseColor("#B1B1B1"));
        SpannableStringBuilder realTimeHr = spanUtils.create();
        if (realAvgHeartBeat2 != null)
            realAvgHeartBeat2.setText(realTimeHr);
    }

    private void setEdr(int edr) {
        // Only values from 6 to 39 are shown. For example, 12 is displayed, while 5, 40 and the
        // missing-extra default -1 leave the previous text.
        if (edr <= 5 || edr >= 40) return;
        SpanUtils spanUtils = new SpanUtils(mActivity);
        spanUtils.append(String.valueOf(edr)).append(StringUtils.getString(R.string.times_per_minute)).setFontSize(8, true).setForegroundColor(Color.parseColor("#B1B1B1"));
        edrTv.setText(spanUtils.create());
    }

    private void setBattery(int battery) {
        if (battery == -1) {
            return;
        }
        // The image level comes from the device utility's mapping, while the text shows the raw
        // value; for example, 80 gives "80%".
        int level = CardioguardDeviceUtils.transformBatteryLevel(battery);
        if (mBatteryTv != null && mBatteryIv != null) {
            mBatteryIv.setImageLevel(level);
            mBatteryTv.setText(battery + "%");
        }
    }

    private void getChannelIdByDeviceSn(String sn) {
        Logger.d(TAG, "getChannelIdByDeviceSn()called: deviceSn = " + sn);
        RetrofitManger.machCompCheckOrderConfig(sn, new HttpResObserver<HospitalDevice>() {

            @Override
            public void onRequestResult(HospitalDevice result) {
                // For a device that is not a C-client the method returns, so the subscription
                // stays as it was and the no-data layout stays visible.
                if (!result.isCClient()) {
                    Logger.d(TAG, "非C端设备，不能开启遥测！");
                    return;
                }
                List<MqttChannel> channelInfo = result.getChannelInfo();
                if (channelInfo != null && channelInfo.size() > 0) {
                    // Only the last channel in the list is used.
                    MqttChannel channel = channelInfo.get(channelInfo.size() - 1);
                    String channelId = channel.getChannelId();
                    // An empty id stops the subscription. With no current channel it starts one;
                    // with a different channel it stops and then restarts. The same channel
                    // changes nothing.
                    if (TextUtils.isEmpty(channelId)) {
                        //关闭订阅
                        lastChannelId = null;
                        mqttReceiveCompat.stopMqttServer(true);
                    } else if (TextUtils.isEmpty(lastChannelId)) {
                        //开启订阅
                        lastChannelId = channelId;
                        mqttReceiveCompat.startMqttServer(lastChannelId);
                    } else if (!lastChannelId.equals(channel.getChannelId())) {
                        //关闭订阅再开启
                        lastChannelId = channelId;
                        mqttReceiveCompat.stopMqttServer(true);
                        mqttReceiveCompat.startMqttServer(lastChannelId);
                    }
                    // Hidden in every case above, even when the subscription was just stopped. A
                    // null or empty channel list leaves the layout visible.
                    setUnSupportView(View.GONE);
                }
            }


            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                // Errors are only logged, so the no-data layout stays up and the subscription is
                // not changed.
                Logger.e(TAG, "getChannelIdByDeviceSn.machCompConfig()called error:", throwable);
                return true;
            }
        });

    }


    @Override
    public void onLoad() {

    }

    @Override
    public void unbind() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_kin_realtime_ecg_layout;
    }
}
