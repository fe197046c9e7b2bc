package com.albetra.luckychart.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The older chart library's gesture detector, which reports the end of a scroll that was not
 * flung; here that end is handed on as onUpWithoutFling.
 */
public class ChartGestureDetector extends com.obdero.custom.chart.gesture.ChartGestureDetector {

    public ChartGestureDetector(Context context, ChartSimpleOnGestureListener listener) {
        super(context, listener);
    }

    public abstract static class ChartSimpleOnGestureListener
            extends com.obdero.custom.chart.gesture.ChartGestureDetector.ChartSimpleOnGestureListener {

        @Override
        public final void onUp(MotionEvent event) {
            onUpWithoutFling(event);
        }

        /**
         * Called once when a scroll ends without a fling.
         */
        public void onUpWithoutFling(MotionEvent e) {
        }
    }
}
