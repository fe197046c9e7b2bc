package com.albetra.luckychart.gesture;

import android.view.MotionEvent;

import com.albetra.luckychart.provider.ChartProvider;

/**
 * Base of a chart's touch handling. It owns the scroll helper that carries the gestures to the
 * chart's strategies; canScroll switches scrolling off as a whole.
 */
public abstract class AbstractTouchHandler {
    protected final ChartProvider chartProvider;
    protected ChartScrollerHelper scrollerHelper;
    private boolean scrollEnabled = true;

    public AbstractTouchHandler(ChartProvider chartProvider) {
        this.chartProvider = chartProvider;
        this.scrollerHelper = new ChartScrollerHelper(chartProvider);
    }

    /**
     * @return true when the event changed the chart
     */
    public abstract boolean handleTouchEvent(MotionEvent event);

    /**
     * @return true while a scroll animation still moves the chart
     */
    public abstract boolean computeScroll();

    public boolean canScroll() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
