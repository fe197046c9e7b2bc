/*
 * Routes a chart view's touch events through a ChartGestureDetector into an inner listener whose
 * behavior depends on a touch mode fixed at construction: scrolling, selecting the value under the
 * finger, or both at once. The constructor builds a scroll helper from the chart's data computator
 * and a select helper from the chart itself, and every callback shares them. In select mode a
 * gesture clears the old selection on down and finds a value at that point. It re-finds the value
 * while the finger moves and reports it on tap, fling or onUp.
 */
package com.obdero.custom.chart.gesture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.obdero.custom.chart.view.inters.IChart;

public class ChartTouchHandlerr extends AbstractTouchHandler {
    private static final String TAG = "ChartTouchHandlerr";
    private ChartGestureDetector gestureDetector;
    private ChartScrollerHelper chartScroller;
    private ChartSelectHelper chartSelectHelper;
    private boolean debug=true;

    /**
     * Any value other than these three makes onDown and onScroll throw IllegalArgumentException,
     * while the tap, fling and onUp callbacks simply ignore it.
     */
    public static final int TOUCH_MODE_SCROLL = 0;
    public static final int TOUCH_MODE_SELECT = 1;
    public static final int TOUCH_MODE_MULTI = 2;

    private int touchMode = TOUCH_MODE_SCROLL;

    /**
     * touchMode is stored without a check, so an unknown mode fails only at the first down or
     * scroll event, not here.
     */
    public ChartTouchHandlerr(Context context, IChart chart, int touchMode) {
        super(chart);
        gestureDetector = new ChartGestureDetector(context, new ChartGestureListener());
        chartScroller = new ChartScrollerHelper(context, chart.getDataComputator());
        chartSelectHelper = new ChartSelectHelper(chart);
        this.touchMode = touchMode;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event, final ViewParent parent) {
        // Saved on every event, before the detector runs, so it is current when the gesture
        // callbacks react to this event.
        viewParent = parent;
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean computeScroll() {
        if (debug) {
            Log.d(TAG, "computeScroll() called");
        }
        // True only while scrolling is enabled and the scroller still reports an offset to
        // compute; with scrolling disabled the scroller is not asked at all, so a running scroll
        // is not advanced.
        if (isScrollEnabled() && chartScroller.computeScrollOffset()) {
            return true;
        }
        return false;
    }

    @Override
    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        if (null != gestureDetector) {
            gestureDetector.setIsLongpressEnabled(isLongpressEnabled);
        }
    }

    /**
     * Non-static, so every callback reads the enclosing handler's touchMode, helpers and inherited
     * scroll checks.
     */
    private class ChartGestureListener extends ChartGestureDetector.ChartSimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            super.onDown(e);
            if (debug) {
                Log.d(TAG, "onDown() called with...;touchMode = " + touchMode);
            }

            switch (touchMode) {
                case TOUCH_MODE_SCROLL: {
                    if (isScrollEnabled()) {
                        return chartScroller.startScroll();
                    }
                    return false;
                }
                case TOUCH_MODE_SELECT: {
                    // Selection starts only when canScroll() allows it, and the previous selection
                    // is cleared first so findValue starts from nothing.
                    boolean result = canScroll();
                    if (result) {
                        chartSelectHelper.clear();
                        chartSelectHelper.findValue(e.getX(), e.getY());
                    }
                    return result;
                }
                case TOUCH_MODE_MULTI: {
                    boolean result = canScroll();
                    if (result) {
                        chartSelectHelper.clear();
                        chartSelectHelper.findValue(e.getX(), e.getY());
                    }
                    // Multi mode selects and scrolls on the same down; if canScroll() was false,
                    // startScroll is not even called because of the short-circuit, and with
                    // scrolling disabled the select result alone is returned.
                    if (isScrollEnabled()) {
                        return result && chartScroller.startScroll();
                    }
                    return result;
                }
                default:
                    throw new IllegalArgumentException("toucheMode = " + touchMode + " is uninvalid mode.");
            }
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            super.onScroll(e1, e2, distanceX, distanceY);
            if (debug) {
                Log.d(TAG, "onScroll() called with...touchMode = " + touchMode);
            }
            switch (touchMode) {
                // Select mode moves the selection to the current point e2 instead of scrolling.
                case TOUCH_MODE_SELECT: {
                    boolean result = canScroll();
                    if (debug) {
                        Log.d(TAG, "onScroll: result = " + result);
                    }
                    if (result) {
                        chartSelectHelper.findValue(e2.getX(), e2.getY());
                    }
                    return result;
                }
                // scroll(...) is called whenever scrolling is enabled, before either check, so its
                // effect happens even when the result is false.
                case TOUCH_MODE_SCROLL:
                    return isScrollEnabled()
                            ? chartScroller.scroll(distanceX, distanceY).canScroll && canScroll()
                            : false;
                case TOUCH_MODE_MULTI:
                    if (isScrollEnabled()) {
                        return chartScroller.scroll(distanceX, distanceY).canScroll && canScroll();
                    }
                    return false;
                default:
                    throw new IllegalArgumentException("toucheMode = " + touchMode + " is uninvalid mode.");
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (debug) {
                Log.d(TAG, "onSingleTapUp() called with...;touchMode = " + touchMode);
            }
            // Select mode looks up the tapped point before reporting it, while multi mode reports
            // whatever onDown already found there; the method returns true in every mode, unknown
            // ones included.
            switch (touchMode) {
                case TOUCH_MODE_SELECT: {
                    chartSelectHelper.findValue(e.getX(), e.getY());
                    chartSelectHelper.callTouchedValueCallback();
                    break;
                }
                case TOUCH_MODE_SCROLL:
                    break;
                case TOUCH_MODE_MULTI:
                    chartSelectHelper.callTouchedValueCallback();
                    break;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (debug) {
                Log.d(TAG, "onFling() called with: velocityX = [" + velocityX + "]");
            }
            super.onFling(e1, e2, velocityX, velocityY);
            switch (touchMode) {
                case TOUCH_MODE_SELECT:
                    // A fling ends a select gesture: onUp reports the current selection, and onUp
                    // uses the event only for logging.
                    onUp(e1);
                    break;
                case TOUCH_MODE_MULTI:
                    if (isScrollEnabled()) {
                        // Velocities are negated for the scroller, and the flag is true when the
                        // fling goes left; for example, velocityX -800 passes 800 and true.
                        return chartScroller.fling(-velocityX, -velocityY,
                                velocityX < 0 ? true : false);
                    }
                    break;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onUp(MotionEvent e) {
            if (debug) {
                Log.d(TAG, "onUp() called with: e = [" + e.getAction() + "]");
            }
            // Only select mode reacts to lift, by reporting the current selection; the other modes
            // ignore it.
            switch (touchMode) {
                case TOUCH_MODE_SELECT:
                    chartSelectHelper.callTouchedValueCallback();
                    break;
            }
        }
    }
}
