package com.albetra.luckychart.strategy.scroll;

/**
 * Turns a drag distance into a viewport move and reports the outcome.
 */
public interface Scroll {
    //if can srcoll, this method should never return null
    ScrollResult scroll(float x, float y, float distanceX, float distanceY);
}
