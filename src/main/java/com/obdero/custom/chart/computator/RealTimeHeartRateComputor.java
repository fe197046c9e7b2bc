/*
 * Builds and feeds a line chart that shows a sliding window of integer samples. setParams must run
 * before anything else, because it creates the chart data, the line, the left axis and the visible
 * port, and it sizes the sample buffer through setMaxCount. Each assemble call writes one sample
 * into the next buffer slot. Once the buffer is full, assemble rotates the oldest point object to
 * the end so the window moves by one. reset drops every point but keeps the line style and the
 * axis.
 */
package com.obdero.custom.chart.computator;

import android.graphics.Color;

import com.obdero.custom.chart.model.CoordinateAxis;
import com.obdero.custom.chart.model.CoordinateValue;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.Line;
import com.obdero.custom.chart.model.LineChartData;
import com.obdero.custom.chart.model.PointValue;

public class RealTimeHeartRateComputor {

	private static final int MAX_COUNT = 25;

	private int currentIndex = 0;

	private LineChartData chartData;

	private Line line;

	/**
	 * Holds maxCount + 1 slots; null entries are slots not yet filled, and the same PointValue
	 * objects are reused as the window slides.
	 */
	private PointValue[] values;

	private int maxCount;

	private Coordinateport visiblePort;

	private CoordinateAxis left;

	public void setParams(int minHeight, int maxHeight, int leftAxisLable) {
		chartData = new LineChartData();
		line = new Line();

		line.setStrokeWidth(2);
		line.setFilled(false);
		line.setCubic(false);
		line.setStrokeColor(Color.parseColor("#AFD0F7"));
		chartData.setValueContainer(line);

		left = new CoordinateAxis();
		left.setDashLine(false);
		left.setHasLines(true);
		left.setHasSeparationLine(false);
		// Integer step, so leftAxisLable must be at least 2, since 1 divides by zero. Labels start
		// at minHeight. For example, 40..200 with 5 labels gives step 40 and labels 40, 80,
		// 120, 160, 200.
		int step = (maxHeight - minHeight) / (leftAxisLable - 1);
		for (int i = 0; i < leftAxisLable; i++) {
			CoordinateValue value = new CoordinateValue();
			value.setValue(minHeight + step * i);
			value.setLable(String.valueOf(minHeight + step * i));
			left.addValue(value);
		}
		chartData.setLeftAxis(left);

		setMaxCount(MAX_COUNT);

		// Built from MAX_COUNT rather than maxCount, so a later setMaxCount call does not change
		// this port.
		visiblePort = new Coordinateport(0, maxHeight, MAX_COUNT, minHeight);

	}

	public RealTimeHeartRateComputor() {
	}

	/**
	 * 满几个清空
	 * @param maxCount
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		// The array is one longer than maxCount, so with MAX_COUNT 25 it holds 26 points with x
		// from 0 to 25; reallocating here discards any points already stored.
		values = new PointValue[this.maxCount + 1];
	}

	/**
	 * 组装数据,每次前进1个数据
	 * @param value
	 * @return
	 */
	public synchronized LineChartData assemble(int value) {
		// Runs only after every slot is filled: with 26 slots, the 27th call sees currentIndex 26
		// and sets it to 25. Slots 1..25 shift down to 0..24, the old slot 0 object moves to 25,
		// and slots 0..24 get x equal to their new index, so the newest sample always lands at x
		// 25.
		if (currentIndex >= values.length) {
			currentIndex = values.length - 1;
			PointValue temp = values[0];
			System.arraycopy(values, 1, values, 0, values.length - 1);
			values[currentIndex] = temp;
			for (int i = 0; i < currentIndex; i++) {
				values[i].setCoorX(i);
			}
		}

		// On the first pass slots are created lazily, and later calls overwrite the object already
		// in the slot.
		PointValue point = values[currentIndex];
		if (point == null) {
			point = new PointValue();
			values[currentIndex] = point;
		}
		point.setCoorX(currentIndex);
		point.setCoorY(value);
		currentIndex++;
		// The whole array, including any trailing nulls, is handed to the line on every call.
		line.setValues(values);
		return chartData;
	}

	public int getCurrentIndex() {
		// Gives the x of the newest sample, or -1 before the first assemble call.
		return currentIndex - 1;
	}

	public Coordinateport getVisiblePort() {
		return visiblePort;
	}

	public LineChartData getChartData() {
		return chartData;
	}

	/**
	 * 数据清空
	 */
	public LineChartData reset() {
		currentIndex = 0;
		// A fresh array of nulls gives the line an empty series, while chartData, the line style
		// and the axis stay as they were.
		values = new PointValue[maxCount + 1];
		line.setValues(values);
		return chartData;
	}

}
