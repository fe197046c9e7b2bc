/*
 * Stacks a full-size ECG chart view under a wrap-height peak view, and passes resume and pause
 * through to the chart, so the owner must call them.
 */
package com.albetra.luckychart.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.albetra.luckychart.charts.ECGChartView;

@Deprecated
public class ECGChartDelegateView extends FrameLayout {
    private ECGChartView chartView;

    public ECGChartDelegateView(Context context) {
        this(context, null);
    }

    public ECGChartDelegateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECGChartDelegateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ECGChartDelegateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
    /**
     * Both constructor chains call this. Adding the chart first places the peak view on top of it
     * in drawing order.
     */
    public void initView(){
        chartView = new ECGChartView(getContext());
        // -1 is MATCH_PARENT for both sides.
        chartView.setLayoutParams(new LayoutParams(-1,-1));
        addView(chartView);
        RPeakView peakView = new RPeakView(getContext());
        // -2 is WRAP_CONTENT, so the height comes from the peak view's own measure.
        peakView.setLayoutParams(new LayoutParams(-1,-2));
        addView(peakView);
    }
    public ECGChartView getECGChartView(){
        return chartView;
    }
    public void onResume(){
        this.chartView.onResume();
    }
    public void onPause(){
        this.chartView.onPause();
    }

}
