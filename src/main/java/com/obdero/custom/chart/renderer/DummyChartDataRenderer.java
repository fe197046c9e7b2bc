package com.obdero.custom.chart.renderer;

import android.graphics.Canvas;

/**
 * DummyChartDataRenderer for empty precomputated chart data.
 * 一些实现类是空的。
 *
 */
public class DummyChartDataRenderer extends AbstractChartDataRenderer {
	/**
	 * Every draw and data hook is empty; dummy only reaches the base constructor.
	 */
	public DummyChartDataRenderer(boolean dummy) {
		super(dummy);
	}

	@Override
	public void onUnclippedDraw(Canvas canvas) {

	}

	@Override
	public void onDataDraw(Canvas canvas) {

	}

	@Override
	public void onChartDataChanged() {

	}
}
