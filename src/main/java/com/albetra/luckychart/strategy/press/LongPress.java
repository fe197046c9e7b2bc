package com.albetra.luckychart.strategy.press;

/**
 * Long-press strategy of a chart; x and y are view pixels.
 */
public interface LongPress {
    void onLongPress(float x, float y);
}
