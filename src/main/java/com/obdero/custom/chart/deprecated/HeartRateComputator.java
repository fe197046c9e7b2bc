/*
 * Maps chart coordinates to pixel positions inside the computator's max content rectangle.
 * setPerCoordinate must run before computeRawX or computeRawY, because it sets the per-unit scales
 * both of them use: the full height spans values 0 to 260, and the width is split into xDrawCount
 * steps.
 */
package com.obdero.custom.chart.deprecated;

import android.graphics.Rect;

import com.obdero.custom.chart.computator.AbsVisiblePortComputator;
import com.obdero.custom.chart.computator.ChartComputator;

@Deprecated
public class HeartRateComputator extends AbsVisiblePortComputator {
	private float perXCoordinate;

	private float perYCoordinate;

	private static final float MAX_HEARTRATE = 260;

	public HeartRateComputator(ChartComputator computator) {
		super(computator);
	}

	public void setPerCoordinate(ChartComputator computator, int xDrawCount) {
		Rect secondContentRect = computator.getMaxContentRect();
		// For example, a 520-pixel-high rectangle gives 2 pixels per unit.
		perYCoordinate = (secondContentRect.height()) / MAX_HEARTRATE;
		perXCoordinate = secondContentRect.width() / (float) xDrawCount;
	}

	public float computeRawX(int coordinateX) {
		return coordinateX * perXCoordinate;
	}

	public float computeRawY(ChartComputator computator, float coordinateY) {
		// Y is flipped so larger values sit higher: with height 520, the value 100 maps to 520 -
		// 200 = 320.
		return computator.getMaxContentRect().height() - coordinateY * perYCoordinate;
	}

}
