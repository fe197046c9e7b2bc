/*
 * Displays a home-screen card with a live heart-rate chart and a text label for the latest
 * reading. The owner turns updates on and off with registerBroadcast and unregisterBroadcast.
 * While registered, data broadcasts pass each heart-rate value through onHeartBeat, which filters
 * out sentinel values and then updates both the chart and the label. reset clears both back to
 * their empty state.
 */
package com.sollatix.medical.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.obdero.custom.chart.view.HeartRateRealtimeChartView;
import com.obdero.custom.utils.SpanUtils;

/**
 * 首页心率图
 */
public class RealtimeHeartbeatModule extends LinearLayout {
    private Context mContext;

    private HeartRateRealtimeChartView heartRateChartView;

    private TextView realAvgHeartBeat;

    /**
     * Records whether mHeartBeatReceiver is registered, so unregisterBroadcast can be called again
     * without error.
     */
    private boolean register = false;

    public RealtimeHeartbeatModule(Context context) {
        this(context,null);
    }

    public RealtimeHeartbeatModule(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RealtimeHeartbeatModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.design_home_card_realtime_heartbeat, this, true);

        this.heartRateChartView = (HeartRateRealtimeChartView) findViewById(R.id.realHeartRateChart);
        heartRateChartView.setParam(0,200,5);

        this.realAvgHeartBeat = (TextView) findViewById(R.id.realAvgHeartBeat);
    }

    /**
     * Listens for new heart-rate data and for disconnection. The receiver is bound to mContext, so
     * the owner must pair this call with unregisterBroadcast.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter("com.sollatix.ACTION_CHAR3_DATA_AVAILABLE");
        filter.addAction("com.sollatix.ACTION_GATT_DISCONNECTED");
        mContext.registerReceiver(mHeartBeatReceiver,filter);
        register = true;
    }

    public void unregisterBroadcast() {
        if (register) {
            mContext.unregisterReceiver(mHeartBeatReceiver);
            register = false;
        }
    }

    private BroadcastReceiver mHeartBeatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.sollatix.ACTION_CHAR3_DATA_AVAILABLE":
                    // -2 is the fallback when the extra is missing, and onHeartBeat ignores it.
                    final int heartRate = intent.getIntExtra("realTime_heartRate", -2);
                    RealtimeHeartbeatModule.this.onHeartBeat(heartRate);
                    break;
                case "com.sollatix.ACTION_GATT_DISCONNECTED":
                    RealtimeHeartbeatModule.this.onDisconnect();
                    break;
            }
        }
    };

    public void onDisconnect() {

    }


    public void setTHRrate(int min,int max,boolean enable) {
        if (heartRateChartView != null) {
            heartRateChartView.setTHRrate(min,max).record(enable);
        }
    }

    /**
     * Values -2, -1 and -12 are dropped before they reach the chart or the label. Any other value,
     * for example 72, is added to the chart and shown as 72 followed by the per-minute unit in
     * smaller grey text.
     */
    public void onHeartBeat(int heartRate) {
        if (heartRate == -2) {
            return;
        }
        if (heartRate == -1 || heartRate == -12) {
            return; // 无效心率
        }

        heartRateChartView.assembleHeartBeat(heartRate);
        SpanUtils spanUtils = new SpanUtils(mContext);
        spanUtils.append(String.valueOf(heartRate)).append(StringUtils.getString(R.string.times_per_minute)).setFontSize(8,true).setForegroundColor(Color.parseColor("#B1B1B1"));
        realAvgHeartBeat.setText(spanUtils.create());
    }

    /**
     * Restores the empty state; the label shows placeholder dashes until the next valid reading
     * arrives.
     */
    public void reset() {
        if (null != heartRateChartView) {
            heartRateChartView.reset();
        }
        if (null != realAvgHeartBeat) {
            realAvgHeartBeat.setText("-- --");
        }
    }
}
