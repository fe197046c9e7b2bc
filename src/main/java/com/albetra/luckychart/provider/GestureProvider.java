/*
 * Supplies the scrolling, long-press and double-tap strategy objects a chart uses to respond to
 * gestures.
 */
package com.albetra.luckychart.provider;

import com.albetra.luckychart.strategy.doubletab.DoubleTap;
import com.albetra.luckychart.strategy.press.LongPress;
import com.albetra.luckychart.strategy.scroll.Scroller;

public interface GestureProvider {

    Scroller getScrollImpl();

    LongPress getLongpresser();

    DoubleTap getDoubleTab();
}
