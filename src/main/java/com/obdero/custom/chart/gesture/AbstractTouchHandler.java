/*
 * Base class for chart touch handlers that decides, for each gesture, whether the chart or its
 * parent views own the drag. dispatchTouchEvent records where the touch went down. On the first
 * move that leans clearly horizontal or vertical, it locks scrollType to the chart or the parent
 * and tells the parent whether it may intercept. canScroll exposes that lock to subclasses.
 * Subclasses implement handleTouchEvent, and the defaults of autoScroll, computeScroll and
 * setIsLongpressEnabled do nothing.
 */
package com.obdero.custom.chart.gesture;

import android.view.MotionEvent;
import android.view.ViewParent;

import com.obdero.custom.chart.view.inters.IChart;

public abstract class AbstractTouchHandler {

	private static final String TAG = "AbstractTouchHandler";
	/**
	 * no scroll
	 */
	private static final int SCROLL_IDLE = 0;
	private static final int SCROLL_PREPARE = 1;
	private static final int SCROLL_PARENT = 2;
	private static final int SCROLL_CHILD = 3;
	/**
	 * Persists across events and returns to SCROLL_PREPARE only on ACTION_DOWN.
	 */
	private int scrollType = SCROLL_IDLE;

	protected float mLastTouchX;
	protected float mLastTouchY;

	/**
	 * 父控件
	 */
	protected ViewParent viewParent;

	protected IChart chart;

	public AbstractTouchHandler(IChart chart) {
		super();
		this.chart = chart;
	}

	protected void disallowParentInterceptTouchEvent() {
		if (viewParent != null) {
			viewParent.requestDisallowInterceptTouchEvent(true);
			// Blocks the direct parent and then, through the recursive overload, every ancestor
			// above it.
			disallowParentInterceptTouchEvent(viewParent);
		}
	}

	/**
	 * 递归控制
	 * @param parent
	 */
	protected void disallowParentInterceptTouchEvent(ViewParent parent) {
		if (parent.getParent() != null) {
			parent.getParent().requestDisallowInterceptTouchEvent(true);
			disallowParentInterceptTouchEvent(parent.getParent());
		}
	}

	protected void allowParentInterceptTouchEvent(ChartScrollerHelper.ScrollResult scrollResult) {
		if (viewParent == null) {
			return;
		}
		// If the chart itself scrolled, the parent stays blocked; otherwise the parent may
		// intercept again.
		if (scrollResult.canScroll) {
			return;
		}
		allowParentInterceptTouchEvent(false);
	}

	protected void allowParentInterceptTouchEvent(boolean allow) {
		if (viewParent == null) {
			return;
		}
		// The flag goes straight to requestDisallowInterceptTouchEvent, so true stops the parent
		// from intercepting and false lets it.
		viewParent.requestDisallowInterceptTouchEvent(allow);
	}

	/**
	 * 协调 父子滚动
	 * @param event
	 * @param parent 父控件
	 */
	public void dispatchTouchEvent(MotionEvent event, ViewParent parent) {
		// The parent is replaced on every event, so the helpers always act on the latest one
		// passed in.
		viewParent = parent;
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scrollType = SCROLL_PREPARE;
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			// The choice is made once per gesture. Equal dx and dy leave the state at PREPARE, so
			// the next move tries again; a move of 3 right and 8 down gives the drag to the
			// parent.
			if (SCROLL_PREPARE == scrollType) {
				float dx = Math.abs(x - mLastTouchX);
				float dy = Math.abs(y - mLastTouchY);
				if (dx < dy) {
					// 垂直滚动交给父控件
					scrollType = SCROLL_PARENT;
					allowParentInterceptTouchEvent(false);
				} else if (dx > dy) {
					// 横向滚动由自身处理
					scrollType = SCROLL_CHILD;
					allowParentInterceptTouchEvent(true);
				}
			}
			break;
		// Other actions, such as ACTION_UP or a second pointer going down, let the parent
		// intercept again; ACTION_CANCEL leaves the parent as it was.
		default:
			allowParentInterceptTouchEvent(false);
			break;
		}
	}

	/**
	 * 是否允许滚动
	 * @return
	 */
	protected boolean isScrollEnabled() {
		return chart.isScrollEnabled();
	}

	/**
	 * app 响应的滚动
	 * @return
	 */
	public boolean canScroll() {
		// True while idle before any down and when the chart owns the drag; false while undecided
		// or after the drag went to the parent.
		return SCROLL_PARENT != scrollType && SCROLL_PREPARE != scrollType;
	}

	/**
	 * app 自动滚动
	 * @return
	 */
	public boolean autoScroll() {
		return false;
	}

	public boolean computeScroll() {
		return false;
	}

	public abstract boolean handleTouchEvent(MotionEvent event, ViewParent parent);

	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
	}
}
