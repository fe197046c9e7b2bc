/*
 * A line container for HeartRateValue points; both constructors set the same fixed stroke color
 * after the superclass has set up the values.
 */
package com.obdero.custom.chart.deprecated;

import android.graphics.Color;

import com.obdero.custom.chart.model.AbsValueContainer;
import com.obdero.custom.chart.model.HeartRateValue;

@Deprecated
public class HeartRateLine extends AbsValueContainer<HeartRateValue> {

	public HeartRateLine() {
		super();
		strokeColor = Color.parseColor("#57bf57");
	}

	public HeartRateLine(HeartRateValue[] values) {
		super(values);
		strokeColor = Color.parseColor("#57bf57");
	}

}
