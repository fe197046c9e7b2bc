/*
 * A line chart view that differs from its parent only in turning off long-press handling once each
 * constructor has built the parent's touch handler.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 心率的 LineChartView 封装类。
 **/
public class HeartRateTrendChartView extends LineChartView
{
    public HeartRateTrendChartView(Context context) {
        super(context);
        setIsLongpressEnabled(false);
    }

    public HeartRateTrendChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsLongpressEnabled(false);
    }

    public HeartRateTrendChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIsLongpressEnabled(false);
    }
}
