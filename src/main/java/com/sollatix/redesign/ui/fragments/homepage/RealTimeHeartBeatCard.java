/*
 * A home-page card that draws a live heart-rate chart and shows the latest reading, plus an
 * optional edrbr rate, as styled text. convert re-fetches the views on every bind and applies the
 * cached edrbr preference to pick which layout is shown. onHeartBeat feeds readings into the chart
 * and both text views, but only after setStartShow(true), and it drops the sentinel values -1, -2
 * and -12. RecordCard drives setTHRrate on this card, and reset puts every text back to "-- --".
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.ui.fragments.card.CardAdapter;
import com.sollatix.redesign.ui.fragments.card.MultiTypeEntity;
import com.obdero.custom.chart.view.HeartRateRealtimeChartView;
import com.obdero.custom.utils.SpanUtils;

/**
 * Description: 实时心率图的卡片
 */
public class RealTimeHeartBeatCard extends BroadCastHeartbeatCard {

    private static final String TAG = "RealTimeHeartBeatCard";

    /**
     * This value is used both for the entity and for getCardType, and it must differ from the
     * other cards' types (RecordCard uses 3).
     */
    private static final int CARD_TYPE_REALTIME_HEARTBEAT = 2;

    private HeartRateRealtimeChartView heartRateChartView;
    private TextView heart_rate_trend_chart_tv;
    private TextView realAvgHeartBeat,realAvgHeartBeat2;
    private TextView edrbrTv;
    private View beatLayout;
    private View beatEdrLayout;

    /**
     * Starts false, so heartbeats are ignored until setStartShow(true) and the chart and texts
     * keep their current state.
     */
    private boolean startShow = false;

    public RealTimeHeartBeatCard(Activity activity, CardAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public MultiTypeEntity<String> initTypeEntity() {
        return new MultiTypeEntity<String>(CARD_TYPE_REALTIME_HEARTBEAT, "实时心率图卡片");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_home_card_realtime_heartbeat;
    }

    @Override
    public void onCardClick() {

    }

    @Override
    public void onChildViewClick(View view) {

    }

    @Override
    public void convert(BaseViewHolder helper, MultiTypeEntity<String> item) {
        // Views are looked up again on each bind, so these fields track the latest holder. They
        // stay null before the first bind, which is why every other method checks them for null.
        heartRateChartView = (HeartRateRealtimeChartView) helper.getView(R.id.realHeartRateChart);
        heartRateChartView.setParam(0, 200, 5);
        realAvgHeartBeat = helper.getView(R.id.realAvgHeartBeat);
        beatLayout = helper.getView(R.id.beat_layout);
        beatEdrLayout=helper.getView(R.id.beat_edr_layout);
        realAvgHeartBeat2 = helper.getView(R.id.realAvgHeartBeat2);
        edrbrTv=helper.getView(R.id.edrbr);
        heart_rate_trend_chart_tv = helper.getView(R.id.heart_rate_trend_chart_tv);
        // Makes freshly bound views match the cached preference straight away instead of waiting
        // for onUIVisible.
        changeLayout();
    }

    @Override
    public int getCardType() {
        return CARD_TYPE_REALTIME_HEARTBEAT;
    }


    @Override
    public void onDisconnect() {

    }


    @Override
    public void onHeartBeat(int heartBeat) {
        // -2 is dropped even before startShow is checked.
        if (heartBeat == -2 ) {
            return;
        }
        // -1 and -12 are also skipped, so only real readings reach the chart; for example, 72 with
        // startShow true is plotted and shown as "72" followed by the per-minute unit.
        if (startShow && heartBeat != -1 && heartBeat != -12) {
            if (heartRateChartView != null) {
                heartRateChartView.assembleHeartBeat(heartBeat);
            }
            SpanUtils spanUtils = new SpanUtils(mActivity);
            spanUtils.append(String.valueOf(heartBeat)).append(StringUtils.getString(R.string.times_per_minute)).setFontSize(8,true).setForegroundColor(Color.parseColor("#B1B1B1"));
            SpannableStringBuilder chartTipSsb = spanUtils.create();

            // Both text views get the same text, so the reading is current whichever layout
            // changeLayout has made visible.
            if (realAvgHeartBeat != null) {
                realAvgHeartBeat.setText(chartTipSsb);
            }
            if (realAvgHeartBeat2 != null) {
                realAvgHeartBeat2.setText(chartTipSsb);
            }
        }
    }

    /**
     * RecordCard calls this with 0, 0, false when a recording stops; before the first bind the
     * call does nothing.
     */
    public void setTHRrate(int min, int max, boolean isPeak) {
        if(heartRateChartView != null){
            heartRateChartView.setTHRrate(min, max).record(isPeak);
        }
    }

    /**
     * Clears the chart and the three readouts but leaves startShow unchanged, so readings keep
     * flowing if it was already on.
     */
    public void reset() {
        if (heartRateChartView != null) {
            heartRateChartView.reset();
        }
        if (realAvgHeartBeat!=null){
            realAvgHeartBeat.setText("-- --");
        }
        if (realAvgHeartBeat2!=null){
            realAvgHeartBeat2.setText("-- --");
        }
        if (edrbrTv!=null){
            edrbrTv.setText("-- --");
        }
    }

    public void setStartShow(boolean startShow) {
        this.startShow = startShow;
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        // Falls back to the application context when the activity is null, so the preference can
        // still be read.
        boolean edrbrShow = SpCacheManager.isEdrbrShow(mActivity!=null?mActivity: AppContext.mAppContext);
        // Keeps the shared computor's edrbr flag in step with the preference before the layout is
        // switched.
        RealTimeHelper.getInstance().dataComputor.setShowEdrBr(edrbrShow);
        changeLayout();
    }

    /**
     * Exactly one of beatEdrLayout and beatLayout is visible, and the trend label only shows
     * together with the edrbr layout.
     */
    private void changeLayout() {
        boolean edrbrShow = SpCacheManager.isEdrbrShow(mActivity!=null?mActivity: AppContext.mAppContext);
        if (beatEdrLayout!=null){
            beatEdrLayout.setVisibility(edrbrShow?View.VISIBLE:View.GONE);
        }
        if (beatLayout!=null){
            beatLayout.setVisibility(edrbrShow?View.GONE:View.VISIBLE);
        }
        if (heart_rate_trend_chart_tv!=null){
            heart_rate_trend_chart_tv.setVisibility(edrbrShow?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onEdrBr(int edrbr) {
        super.onEdrBr(edrbr);
        // Only values strictly between 5 and 40 (6 to 39) are displayed; 40, for example, leaves
        // the previous text in place, although super still receives every value.
        if(edrbr > 5 && edrbr<40){
            if(edrbrTv!=null){
                SpanUtils edrbrSp=new SpanUtils(mActivity);
                edrbrSp.append(String.valueOf(edrbr)).append(StringUtils.getString(R.string.times_per_minute)).setFontSize(8,true).setForegroundColor(Color.parseColor("#B1B1B1"));
                edrbrTv.setText(edrbrSp.create());
            }
        }
    }

}
