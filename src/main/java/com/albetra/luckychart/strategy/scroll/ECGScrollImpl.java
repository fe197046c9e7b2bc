/*
 * Turns a drag gesture into a horizontal shift of the chart's visible coordinate window. It reads
 * the maximum and visible coordinate ports and the data content rectangle from the chart
 * computator, and moves the window only while there is room in the drag's direction.
 */
package com.albetra.luckychart.strategy.scroll;

import android.graphics.Rect;

import com.albetra.luckychart.computator.ChartComputator;
import com.albetra.luckychart.model.Coordinateport;
import com.albetra.luckychart.provider.ChartProvider;

public class ECGScrollImpl implements Scroll {
    /**
     * The same result object is filled and returned on every call, so a caller must read it before
     * the next scroll.
     */
    private ScrollResult scrollResult = new ScrollResult();
    private ChartProvider chartProvider;

    private ECGScrollImpl(ChartProvider chartProvider) {
        this.chartProvider = chartProvider;
    }

    public static ECGScrollImpl create(ChartProvider chartProvider) {
        return new ECGScrollImpl(chartProvider);
    }

    @Override
    public ScrollResult scroll(float x, float y, float distanceX, float distanceY) {

        //检测左右是否还能滚动
        ChartComputator chartComputator = chartProvider.getChartComputator();
        Coordinateport maxCoordinateport = chartComputator.getMaxCoorport();
        Coordinateport visibleCoordinateport = chartComputator.getVisibleCoorport();
        Rect dataContentRect = chartComputator.getDataContentRect();

        boolean isBoundaryLeft = visibleCoordinateport.getLeft() > maxCoordinateport.getLeft();
        boolean isBoundaryRight = visibleCoordinateport.getRight() < maxCoordinateport.getRight();

        // A negative distanceX moves the window left, so it is allowed only while the visible left
        // edge lies right of the maximum left edge. A positive distanceX likewise needs room on
        // the right.
        boolean isScroll = (isBoundaryLeft && distanceX <= 0) || (isBoundaryRight && distanceX >= 0);

        if (isScroll) {
            //需要将像素距离转化为当前坐标系的距离
            distanceX = distanceX * visibleCoordinateport.width() / dataContentRect.width();
            // Top is passed unchanged, so a vertical drag never moves the window.
            chartComputator.setViewportTopLeft(visibleCoordinateport.left + distanceX, visibleCoordinateport.top);
        }
        scrollResult.canScrollX = isScroll;
        scrollResult.canScroll = isScroll;
        return scrollResult;
    }


}
