/*
 * Sends touch events to a gesture detector whose listener hands down, scroll, double-tap,
 * long-press and non-fling up callbacks to the scroller helper. The same helper advances the
 * scroll when computeScroll is polled.
 */
package com.albetra.luckychart.gesture;

import android.view.MotionEvent;

import com.albetra.luckychart.provider.ChartProvider;

public class ChartTouchHandler extends AbstractTouchHandler {

    private ChartGestureDetector gestureDetector;

    public ChartTouchHandler(ChartProvider chartProvider) {
        super(chartProvider);
        // Runs after super(chartProvider), so the listener gets the scrollerHelper field as the
        // superclass constructor left it.
        gestureDetector = new ChartGestureDetector(chartProvider.getContexter(), new ChartGestureListener(scrollerHelper));
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    @Override
    public boolean computeScroll() {
        return scrollerHelper.computeScrollOffset();
    }


    /**
     * Non-static, so onScroll can consult the outer handler's canScroll().
     */
    private final class ChartGestureListener extends ChartGestureDetector.ChartSimpleOnGestureListener {

        private ChartScrollerHelper scrollerHelper;

        ChartGestureListener(ChartScrollerHelper scrollerHelper) {
            this.scrollerHelper = scrollerHelper;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            super.onDown(e);
            // Whether the down event counts as consumed depends on what prepareWithDownAction
            // returns.
            return scrollerHelper.prepareWithDownAction();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The scroll is applied only when the handler allows scrolling; the event counts as
            // consumed only when both it and the handler allow scrolling.
            return ChartTouchHandler.this.canScroll() && scrollerHelper.scroll(e2.getX(),e2.getY(), distanceX, distanceY).canScroll;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return scrollerHelper.doubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            scrollerHelper.longPressed(e);
        }

        @Override
        public void onUpWithoutFling(MotionEvent e) {
            scrollerHelper.onUp(e);
        }
    }
}
