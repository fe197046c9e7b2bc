/*
 * A touch handler that selects the chart value under the finger. On down it clears the selection
 * and looks up the value at the touch point, on move it updates it, and on up it passes the
 * selection to the chart view's callback. On cancel it clears the selection. It relies on the base
 * class's scroll state, which dispatchTouchEvent sets.
 */
package com.obdero.custom.chart.gesture;

import android.view.MotionEvent;
import android.view.ViewParent;

import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.renderer.AbstractChartDataRenderer;
import com.obdero.custom.chart.view.VSAbstractChartView;

@Deprecated
public class ChartTouchHandler extends AbstractTouchHandler {
	private static final String TAG = "ChartTouchHandler";
	private SelectedValue selectedValue = new SelectedValue();
	private VSAbstractChartView chartView;
	private AbstractChartDataRenderer dataRenderer;

	public ChartTouchHandler(VSAbstractChartView chart) {
		super(chart);
		this.chartView = chart;
		// getParent can be null before the view is attached; the parent is replaced on every
		// handleTouchEvent call anyway.
		viewParent = chart.getParent();
		dataRenderer = chart.getChartDataRenderer();
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event, ViewParent parent) {
		viewParent = parent;
		return computeTouchSelected(event);
	}

	/**
	 * @param event
	 * @return
	 */
	private boolean computeTouchSelected(MotionEvent event) {
		// Whenever canScroll is false, that is while the gesture is undecided or given to the
		// parent, the event is rejected and the selection is left unchanged.
		if (!canScroll()) {
			return false;
		}
		// getAction is not masked, so pointer actions carrying an index fall through to the
		// default case.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			selectedValue.clear();
			selectedValue.set(dataRenderer.checkTouch(x, y));
			break;
		case MotionEvent.ACTION_MOVE:
			selectedValue.set(dataRenderer.checkTouch(x, y));
			break;
		case MotionEvent.ACTION_UP:
			// The selection is not cleared after the callback; it stays until the next down or
			// cancel.
			chartView.callTouchedValueCallback(selectedValue);
			break;
		case MotionEvent.ACTION_CANCEL:
			selectedValue.clear();
			break;
		default:
			break;
		}
		return true;
	}

}
