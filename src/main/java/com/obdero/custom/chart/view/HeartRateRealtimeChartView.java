/*
 * Live heart-rate line chart that replaces the line view's data and axis renderers with realtime
 * ones and turns off interaction. A realtime heart-rate computator builds the data: setParam sets
 * the window, then each assembleHeartBeat adds a beat and sets the updated data. Threshold limits
 * go to both renderers together.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.obdero.custom.chart.computator.RealTimeHeartRateComputor;
import com.obdero.custom.chart.renderer.HeartRateReaitimeAxisRenderer;
import com.obdero.custom.chart.renderer.HeartRateRealtimeChartDataRenderer;

public class HeartRateRealtimeChartView extends LineChartView {
    private HeartRateRealtimeChartDataRenderer heartRateRealtimeChartDataRenderer;
    private HeartRateReaitimeAxisRenderer heartRateReaitimeAxisRenderer;
    private RealTimeHeartRateComputor heartRateComputor;

    public HeartRateRealtimeChartView(Context context) {
        super(context);
        set(context);
    }

    public HeartRateRealtimeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        set(context);
    }

    public HeartRateRealtimeChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        set(context);
    }

    /**
     * Shared by every constructor. Both renderers are kept as fields so later threshold calls can
     * reach them.
     */
    private void set(Context context) {
        heartRateRealtimeChartDataRenderer = new HeartRateRealtimeChartDataRenderer(context, this);
        heartRateReaitimeAxisRenderer = new HeartRateReaitimeAxisRenderer(context, this);

        setChartDataRenderer(heartRateRealtimeChartDataRenderer);
        setChartAxesRenderer(heartRateReaitimeAxisRenderer);

        // Long press and interaction are turned off, so the chart only changes through the methods
        // below.
        setIsLongpressEnabled(false);
        setInteractive(false);
        heartRateComputor = new RealTimeHeartRateComputor();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setParam(int realityCount, int areaCount, int markerSpacing) {
        // The computator gets its parameters first, so the visible port and data applied next
        // reflect them.
        heartRateComputor.setParams(realityCount, areaCount, markerSpacing);
        setCurrentCoorport(heartRateComputor.getVisiblePort());
        setChartData(heartRateComputor.getChartData());
    }

    /**
     * Applies the same limits to the data renderer and the axis renderer, and returns this so
     * calls can be chained.
     */
    public HeartRateRealtimeChartView setTHRrate(int mMinTHRRate, int mMaxTHRRate) {
        heartRateRealtimeChartDataRenderer.setTHRLimit(mMinTHRRate, mMaxTHRRate);
        heartRateReaitimeAxisRenderer.setTHRLimit(mMinTHRRate, mMaxTHRRate);
        return this;
    }

    public void record(boolean bool) {
        heartRateReaitimeAxisRenderer.setTHRLimitEnable(bool);
        heartRateRealtimeChartDataRenderer.setTHRLimitEnable(bool);
        // Both renderers are re-rendered after the flag changes, so the limit lines appear or
        // disappear on the next frame.
        heartRateReaitimeAxisRenderer.reRender(true);
        heartRateRealtimeChartDataRenderer.reRender(true);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void assembleHeartBeat(int heartbeat) {
        // The renderer is marked for a full re-render before the data holding the new beat is set.
        dataRenderer.reRender(true);
        setChartData(heartRateComputor.assemble(heartbeat));
    }

    public void reset() {
        dataRenderer.reRender(true);
        // The computator's reset supplies fresh chart data, which replaces what is drawn.
        setChartData(heartRateComputor.reset());
    }
}
