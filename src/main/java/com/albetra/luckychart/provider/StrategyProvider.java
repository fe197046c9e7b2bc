/*
 * Supplies a scroll strategy and a double-tap strategy, but no long-press one.
 */
package com.albetra.luckychart.provider;

import com.albetra.luckychart.strategy.doubletab.DoubleTap;
import com.albetra.luckychart.strategy.scroll.Scroll;

public interface StrategyProvider {

    Scroll getScrollImpl();

    DoubleTap getDoubleTab();
}
