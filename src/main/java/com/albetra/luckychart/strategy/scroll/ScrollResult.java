package com.albetra.luckychart.strategy.scroll;

import com.obdero.custom.chart.gesture.ChartScrollerHelper;

/**
 * Outcome of one scroll step: whether the chart could move (canScrollX, canScrollY) and whether
 * the gesture is taken by the chart (canScroll). The fields are those of the older chart
 * library's result.
 */
public class ScrollResult extends ChartScrollerHelper.ScrollResult {

    public void reset() {
        canScrollX = false;
        canScrollY = false;
        canScroll = false;
    }
}
