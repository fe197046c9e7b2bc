package com.albetra.luckychart.strategy.doubletab;

/**
 * Double-tap strategy of a chart; x and y are view pixels.
 */
public interface DoubleTap {
    /**
     * @return true when the chart changed and must be drawn again
     */
    boolean onDoubleTap(float x, float y);
}
