/*
 * Deprecated, scroll-only touch handler for an ECGChartView: a platform GestureDetector passes
 * down and scroll events to a ChartScrollerHelper built from the chart's data computator.
 * autoScroll lets the caller advance that scroller, and no selection is ever made.
 */
package com.obdero.custom.chart.gesture;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.obdero.custom.chart.view.ECGChartView;

@Deprecated
public class ECGChartTouchHandler extends AbstractTouchHandler {
    private static final String TAG = "ECGChartTouchHandler";
    private ECGChartView chart;
    private GestureDetector gestureDetector;
    private ChartScrollerHelper chartScroller;

    private boolean debug = true;

    public ECGChartTouchHandler(Context context, ECGChartView chart) {
        super(chart);
        this.chart = chart;
        gestureDetector = new GestureDetector(context, new ChartGestureListener());
        chartScroller = new ChartScrollerHelper(context, chart.getDataComputator());
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event, final ViewParent parent) {

        viewParent = parent;
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean autoScroll() {
        // Reads the chart's computator again on each call and does not reuse the one given to the
        // scroller in the constructor, so a replaced computator is picked up.
        if (chartScroller.autoScroll(chart.getDataComputator())) {
            return true;
        }
        return false;
    }


    private class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A down starts a scroll only when scrolling is enabled; otherwise false is returned.
            if (isScrollEnabled()) {
                return chartScroller.startScroll();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // scroll(...) runs before canScroll() is checked, so the scroller is called even when
            // the gesture is then reported as not handled.
            return isScrollEnabled()
                    ? chartScroller.scroll(distanceX, distanceY).canScroll && canScroll()
                    : false;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (debug) {
                Log.d(TAG, "onSingleTapUp() called with: e = [" + e.getAction() + "]");
            }

            // Logs the tap and returns the SimpleOnGestureListener default, which is false.
            return super.onSingleTapUp(e);

        }
    }
}
