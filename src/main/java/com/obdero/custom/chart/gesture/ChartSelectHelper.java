/*
 * Holds the chart's current selection. findValue asks the data renderer which value lies at a
 * touch point and stores the result, and callTouchedValueCallback passes the stored selection back
 * to the chart. clear resets it, and the same SelectedValue object is reused throughout.
 */
package com.obdero.custom.chart.gesture;

import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.renderer.AbstractChartDataRenderer;
import com.obdero.custom.chart.view.inters.IChart;

public class ChartSelectHelper {

	private AbstractChartDataRenderer dataRenderer;

	private IChart touchedCallback;

	private SelectedValue selectedValue = new SelectedValue();

	public ChartSelectHelper(IChart touchedCallback) {
		super();
		// The renderer is read once here, so later calls use whatever renderer the chart held at
		// construction.
		this.dataRenderer = touchedCallback.getChartDataRenderer();
		this.touchedCallback = touchedCallback;
	}
	

	public void clear() {
		selectedValue.clear();
	}

	/**
	 * 
	 * @param x 点击的 rawX; 已经转换过的
	 * @param y 点击的 rawY; 已经转换过的
	 */
	public void findValue(float x, float y) {
		selectedValue.set(dataRenderer.checkTouch(x, y));
	}

	public void callTouchedValueCallback() {
		touchedCallback.callTouchedValueCallback(selectedValue);
	}

}
