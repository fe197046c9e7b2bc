package com.albetra.luckychart.strategy.scroll;

/**
 * The scroll strategy a chart hands to its touch handling: it runs the chart's Scroll while
 * enabled, and reports "no movement" while disabled.
 */
public class Scroller implements Scroll {
    private final Scroll scroll;
    private final ScrollResult idleResult = new ScrollResult();
    private boolean enabled = true;

    public Scroller(Scroll scroll) {
        this.scroll = scroll;
    }

    @Override
    public ScrollResult scroll(float x, float y, float distanceX, float distanceY) {
        if (!enabled || scroll == null) {
            idleResult.reset();
            return idleResult;
        }
        ScrollResult result = scroll.scroll(x, y, distanceX, distanceY);
        if (result == null) {
            idleResult.reset();
            return idleResult;
        }
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
