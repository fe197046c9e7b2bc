/*
 * Keeps a sliding window of heart-rate samples for a chart. newInstance reaches the private
 * constructor, which builds a 50-slot buffer, the chart data, a line of width 1 and a left axis.
 * Each assem call appends one sample and skips the values -1 and -12. Once all 50 slots are full,
 * assem shifts the window so the newest sample stays at x 49. getCoordinateport returns a new port
 * built from 50 x positions and the range 0 to 200.
 */
package com.obdero.custom.chart.deprecated;

import com.obdero.custom.chart.model.CoordinateAxis;
import com.obdero.custom.chart.model.CoordinateValue;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.chart.model.HeartRateValue;

@Deprecated
public class RealTimeHeartbeatComputor {

	private static final int MIN_BOTTOM = 0;
	private static final int MAX_TOP = 200;
	private static final int MAX_COUNT = 50;
	private int currentIndex = 0;
	private HeartRateValue[] values;

	private EcgChartData<HeartRateLine> data;

	private HeartRateLine line;

	private RealTimeHeartbeatComputor() {
		// Exactly MAX_COUNT slots, with no extra one, so x runs from 0 to 49.
		values = new HeartRateValue[MAX_COUNT];
		data = new EcgChartData<>();
		line = new HeartRateLine();
		line.setStrokeWidth(1);
		data.setValueContainer(line);

		CoordinateAxis yAxis = new CoordinateAxis();
		// Five labels are created: 0, 50, 100, 150 and 200.
		for (int i = 0; i < 5; i++) {
			CoordinateValue value = new CoordinateValue();
			value.setValue(50 * i);
			value.setLable(String.valueOf(50 * i));
			yAxis.addValue(value);
		}

		data.setLeftAxis(yAxis);
	}

	public static Coordinateport getCoordinateport() {
		// A new port object is created on each call, so callers may change it freely.
		return new Coordinateport(0, MAX_TOP, MAX_COUNT, MIN_BOTTOM);
	}

	public static RealTimeHeartbeatComputor newInstance() {
		return new RealTimeHeartbeatComputor();
	}

	/**
	 * 组装数据 , 丢弃 -1 和 -12
	 * @param value
	 * @return
	 */
	public synchronized EcgChartData<HeartRateLine> assem(int value) {
		// These two values return at once without touching the buffer or currentIndex.
		if (value == -1 || value == -12) {
			return data;
		}
		// When full, slots 1..49 move down one place and the old slot 0 object is reused at 49 for
		// the new sample, with x renumbered to match each slot.
		if (currentIndex >= values.length) {
			currentIndex = values.length - 1;
			HeartRateValue temp = values[0];
			System.arraycopy(values, 1, values, 0, values.length - 1);
			values[currentIndex] = temp;
			for (int i = 0; i < currentIndex; i++) {
				values[i].setCoorX(i);
			}
		}

		HeartRateValue point = values[currentIndex];
		if (point == null) {
			point = new HeartRateValue();
			values[currentIndex] = point;
		}
		point.setCoorX(currentIndex);
		point.setCoorY(value);
		currentIndex++;
		line.setValues(values);
		return data;
	}

	public int getCurrentIndex() {
		// Returns -1 until the first accepted sample.
		return currentIndex - 1;
	}

}
