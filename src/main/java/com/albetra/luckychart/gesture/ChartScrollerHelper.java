package com.albetra.luckychart.gesture;

import android.view.MotionEvent;
import android.widget.OverScroller;

import com.albetra.luckychart.provider.ChartProvider;
import com.albetra.luckychart.strategy.doubletab.DoubleTap;
import com.albetra.luckychart.strategy.press.LongPress;
import com.albetra.luckychart.strategy.scroll.ScrollResult;
import com.albetra.luckychart.strategy.scroll.Scroller;

/**
 * Carries the detected gestures to the strategies the chart provides (scroll, double tap, long
 * press). A strategy the chart does not provide makes the gesture a no-op.
 * <p>
 * A scroll that ends without a fling lets the chart glide on for a short distance, continuing the
 * last drag step; computeScrollOffset advances that glide.
 */
public class ChartScrollerHelper {
    private static final int GLIDE_DURATION = 250;
    private final ChartProvider chartProvider;
    private final OverScroller glide;
    private final ScrollResult noScroll = new ScrollResult();
    private float lastDistanceX;
    private float lastDistanceY;
    private float lastX;
    private float lastY;
    private int glidedX;

    public ChartScrollerHelper(ChartProvider chartProvider) {
        this.chartProvider = chartProvider;
        this.glide = new OverScroller(chartProvider.getContexter());
    }

    /**
     * Stops a running glide, so the new gesture starts from where the chart is now.
     */
    public boolean prepareWithDownAction() {
        glide.forceFinished(true);
        lastDistanceX = 0;
        lastDistanceY = 0;
        return true;
    }

    public ScrollResult scroll(float x, float y, float distanceX, float distanceY) {
        Scroller scroller = chartProvider.getScrollImpl();
        lastX = x;
        lastY = y;
        lastDistanceX = distanceX;
        lastDistanceY = distanceY;
        if (scroller == null) {
            noScroll.reset();
            return noScroll;
        }
        return scroller.scroll(x, y, distanceX, distanceY);
    }

    public boolean doubleTap(MotionEvent e) {
        DoubleTap doubleTap = chartProvider.getDoubleTab();
        return doubleTap != null && doubleTap.onDoubleTap(e.getX(), e.getY());
    }

    public void longPressed(MotionEvent e) {
        LongPress longPress = chartProvider.getLongpresser();
        if (longPress != null) {
            longPress.onLongPress(e.getX(), e.getY());
        }
    }

    /**
     * Starts the glide: four more steps' worth of the last drag step, easing out.
     */
    public void onUp(MotionEvent e) {
        glidedX = 0;
        int dx = Math.round(lastDistanceX * 4);
        if (dx != 0) {
            glide.startScroll(0, 0, dx, 0, GLIDE_DURATION);
        }
    }

    /**
     * @return true while the glide moved the chart in this step
     */
    public boolean computeScrollOffset() {
        if (!glide.computeScrollOffset()) {
            return false;
        }
        int step = glide.getCurrX() - glidedX;
        glidedX = glide.getCurrX();
        if (step == 0) {
            return !glide.isFinished();
        }
        ScrollResult result = scroll(lastX, lastY, step, 0);
        if (!result.canScroll) {
            glide.forceFinished(true);
            return false;
        }
        return true;
    }
}
