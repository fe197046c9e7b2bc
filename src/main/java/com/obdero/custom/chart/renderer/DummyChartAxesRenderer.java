/*
 * An axes renderer whose foreground, background and data-change hooks do nothing, so a chart draws
 * no axes.
 */
package com.obdero.custom.chart.renderer;

import android.graphics.Canvas;

/**
 * 一些实现类是空的。
 *
 */
public class DummyChartAxesRenderer extends AbstractChartAxesRenderer {
	public DummyChartAxesRenderer(boolean manualAxis) {
		super(manualAxis);
	}


	@Override
	public void drawInForeground(Canvas canvas) {

	}

	@Override
	public void onChartDataChanged() {

	}

	@Override
	public void drawInBackground(Canvas canvas) {
		
	}
}
