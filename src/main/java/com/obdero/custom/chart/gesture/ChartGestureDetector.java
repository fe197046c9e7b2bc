/*
 * Extends GestureDetector so the chart also learns when a finger lifts after a scroll.
 * onTouchEvent first passes each event to the platform detector, then on ACTION_UP calls
 * onScrollUp on the listener. ChartSimpleOnGestureListener records whether the gesture scrolled or
 * flung since the last down. It turns a scroll that ends without a fling into one onUp call, which
 * subclasses override.
 */
package com.obdero.custom.chart.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ChartGestureDetector extends GestureDetector {

	private OnGestureUpListener upListener;

	public ChartGestureDetector(Context context, ChartSimpleOnGestureListener listener) {
		super(context, listener);
		upListener = listener;
	}

	public ChartGestureDetector(Context context, ChartSimpleOnGestureListener listener, Handler handler) {
		super(context, listener, handler);
		upListener = listener;
	}

	public ChartGestureDetector(Context context, ChartSimpleOnGestureListener listener, Handler handler, boolean unused) {
		super(context, listener, handler, unused);
		upListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The platform detector runs first because it calls onFling while handling this same up
		// event, so lastFling is already set when onScrollUp reads it.
		boolean b = super.onTouchEvent(ev);
		if (upListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				upListener.onScrollUp(ev);
				break;
			}
		}
		return b;
	}

	public static class ChartSimpleOnGestureListener extends SimpleOnGestureListener implements OnGestureUpListener {

		private boolean lastScrollGesture = false;
		private boolean lastFling = false;

		@Override
		public boolean onDown(MotionEvent e) {

			lastScrollGesture = false;
			lastFling = false;
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			lastScrollGesture = true;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastFling = true;
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScrollUp(MotionEvent event) {
			if (lastScrollGesture && (!lastFling)) {
				// Cleared so that one scroll triggers onUp only once.
				lastScrollGesture = false;
				onUp(event);
			}
			// Always reports the up event as handled, whether or not onUp ran.
			return true;
		}

		public void onUp(MotionEvent event) {
		}

	}

	public interface OnGestureUpListener {

		public boolean onScrollUp(MotionEvent e);
	}

}
