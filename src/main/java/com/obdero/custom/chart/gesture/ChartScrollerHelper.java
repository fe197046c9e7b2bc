/*
 * Turns drag and fling gestures into horizontal moves of the chart's visible coordinate port,
 * which an AbsVisiblePortComputator holds. scroll shifts the port by an offset while there is room
 * on the side it moves toward. fling maps the port into a pixel surface and starts an
 * OverScroller, after which computeScrollOffset must run each frame to turn the scroller's x back
 * into a port left edge. startScroll stops any running fling and saves the current port. Only x
 * moves the port, because y values reach the scroller but are never applied.
 */
package com.obdero.custom.chart.gesture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.widget.OverScroller;

import com.obdero.custom.chart.computator.AbsVisiblePortComputator;
import com.obdero.custom.chart.model.Coordinateport;

public class ChartScrollerHelper {
	private static final String TAG = "ChartScrollerHelper";

	private boolean debug = true;
	private OverScroller scroller;
	/**
	 * 充实滑动范围为算法服务
	 */
	private Point surfaceSizeBuffer = new Point();

	/**
	 * 开始滑动的 时候暂时这块坐标系
	 */
	private Coordinateport scrollerStartDataport = new Coordinateport();

	private AbsVisiblePortComputator dataComputator;

	public ChartScrollerHelper(Context context, AbsVisiblePortComputator dataComputator) {
		this.scroller = new OverScroller(context);
		this.dataComputator = dataComputator;
	}

	public static class ScrollResult {
		public boolean canScrollX;
		public boolean canScrollY;
		public boolean canScroll;
	}

	public boolean startScroll() {
		scroller.abortAnimation();
		scrollerStartDataport.set(dataComputator.getVisibleCoorport());
		return true;
	}

	public ScrollResult scroll(float distanceX, float disatanceY) {
		ScrollResult scrollResult = new ScrollResult();
		Coordinateport maxDataport = dataComputator.getMaxCoorport();
		Coordinateport curDataport = dataComputator.getVisibleCoorport();
		// For example, with the visible start equal to the max start, a distanceX of -5 is
		// refused, while +5 passes when the visible end is still short of the max end.
		boolean canScrollLeft = curDataport.getStartIndex() > maxDataport.getStartIndex();
		boolean canScrollRight = curDataport.getEndIndex() < maxDataport.getEndIndex();
		boolean scrollX = canScrollLeft && distanceX <= 0 || canScrollRight && distanceX >= 0; 
		if (scrollX) {
			dataComputator.computeScrollSurfaceSize(surfaceSizeBuffer);
			
			// The offset is in coordinate units and is added to the current start index.
			float offset = dataComputator.offset(distanceX);
			dataComputator.resetVisiblePort(curDataport.getStartIndex() + offset);
		}

		scrollResult.canScrollX = scrollX;
		// canScrollY is never set here, so it stays false.
		scrollResult.canScroll = scrollX;
		return scrollResult;
	}

	public boolean fling(float velocityX, float velocityY, boolean canScrollY) {
		if (debug) {
			Log.d(TAG, "fling() called with: velocityX = [" + velocityX + "], velocityY = [" + velocityY + "]");
		}
		scroller.abortAnimation();
		dataComputator.computeScrollSurfaceSize(surfaceSizeBuffer);
		scrollerStartDataport.set(dataComputator.getVisibleCoorport());

		// Scales the port's distance from the max left edge into surface pixels: with surface
		// width 1000, max left 0 and width 100, a visible left of 25 gives a startX of 250.
		int startX = (int) (surfaceSizeBuffer.x * (scrollerStartDataport.left - dataComputator.getMaxCoorport().left) / dataComputator
				.getMaxCoorport().width());
		// 包括正方向y , v是向下 逐渐减少
		int startY = (int) (surfaceSizeBuffer.y * (dataComputator.getMaxCoorport().top - scrollerStartDataport.top) / dataComputator
				.getMaxCoorport().height());
		int minX = 0;
		int maxX = surfaceSizeBuffer.x;
		int minY = 0;
		int maxY = surfaceSizeBuffer.y;
		// contentRectMinusAllMargins
		int viewPortWidth = dataComputator.getChartComputator().getContentRectMinusAllMargins().width();
		int viewPortHeight = dataComputator.getChartComputator().getContentRectMinusAllMargins().height();
		// Subtracting the viewport width keeps the fling from carrying the port's right edge past
		// the surface end; with a surface of 1000 and a viewport of 200, maxX is 801.
		maxX = maxX - viewPortWidth + 1;

		maxY = maxY - viewPortHeight + 1;
		scroller.fling(startX, startY, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
		return true;
	}

	public boolean computeScrollOffset() {
		// Returns false once the fling has finished, which tells the caller to stop calling each
		// frame.
		if (!scroller.computeScrollOffset()) {
			return false;
		}
		Coordinateport curScrollerDataport = dataComputator.getMaxCoorport();
		dataComputator.computeScrollSurfaceSize(surfaceSizeBuffer);
		// This is the inverse of the startX mapping in fling: currX 250 on a 1000-pixel surface
		// with max left 0 and width 100 gives a left edge of 25.
		float curLeft = curScrollerDataport.left + curScrollerDataport.width() * scroller.getCurrX() / surfaceSizeBuffer.x;
		curLeft = adjustVisibleport(curLeft);
		dataComputator.resetVisiblePort(curLeft);
		return true;

	}

	/**
	 * 当滚动组件滑动到最后由于不就的时间而回弹的情况
	 * @param curLeft
	 */
	public float adjustVisibleport(float curLeft) {
		// On the frame where the scroller reaches its final x, returns that final left truncated
		// toward zero, so 25.7 becomes 25; on every other frame curLeft passes through. offset
		// stays 0, so only the truncation applies.
		Coordinateport maxDataPort = dataComputator.getMaxCoorport();
		float finalLeft = maxDataPort.left + maxDataPort.width() * scroller.getFinalX() / surfaceSizeBuffer.x;
		float offset = 0f;
		if (finalLeft < 0) {
			finalLeft -= offset;
			offset = -offset;
		} else {
			finalLeft += offset;
		}
		finalLeft = (int) finalLeft + offset;
		if (scroller.getCurrX() == scroller.getFinalX()) {
			return finalLeft;
		}
		return curLeft;
	}

	public boolean autoScroll(AbsVisiblePortComputator dataComputator) {
		ValueAnimator.ofFloat(0, 1);
		return true;
	}
}
