/*
 * Draws ECG traces as line segments between consecutive samples. onChartDataChanged stores the
 * largest point index over all lines as the max coordport and caps the visible coordport at the
 * number of points the grid can show. onDataDraw walks each line: x advances by pixelPerRealMM /
 * pointCountPerMM per sample, and y is the baseline minus value times pixels per mV. Segments are
 * coloured from point flags, and R peaks get a type label and a dashed gradient marker. Drawing
 * goes into softwareBitmap when it exists, and the bitmap is then composited onto the view canvas.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;

import com.albetra.luckychart.model.ECGPointValue;
import com.obdero.custom.chart.annotation.Baseline;
import com.obdero.custom.chart.computator.ECGDataComputator;
import com.obdero.custom.chart.model.AbsValueContainer;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.chart.model.ecg.ECGAxesValue;
import com.obdero.custom.chart.model.ecg.ECGLine;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.ECGChartView;
import com.obdero.custom.chart.view.inters.DataRenderCallback;

import java.util.List;

public class ECGDataRenderer extends AbstractChartDataRenderer implements DataRenderCallback {

	/**
	 * Colours for the R-peak marker gradient from top to bottom, evenly spaced because the
	 * positions array passed with them is null.
	 */
	private static final int[] COLORS = new int[]{Color.WHITE, Color.BLUE, Color.WHITE};
	/**标记R波*/
	private Paint dashLinePaint;
	private Paint typePaint;

	private ECGChartView chartView;

	private ECGDataComputator dataComputator;

	/**
	 * This rect is reused for measuring every type label, so no Rect is allocated per peak.
	 */
	private Rect typeBound = new Rect();

	public ECGDataRenderer(Context context, ECGChartView chartView) {
		super(context, chartView);
		this.chartView = chartView;
		dashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashLinePaint.setStrokeWidth(ChartUtils.dp2px(mDensity, 0.5f));
		dashLinePaint.setColor(Color.BLUE);

		typePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		typePaint.setAntiAlias(true);
		typePaint.setTextSize(ChartUtils.dp2px(mDensity, 16));
		typePaint.setColor(ChartUtils.COLOR_BLACK);

		// The dash and gap lengths keep a 2:1 ratio, starting at phase 0.
		float[] value = new float[]{ChartUtils.px2dp(mDensity, 30), ChartUtils.px2dp(mDensity, 15)};
		dashLinePaint.setPathEffect(new DashPathEffect(value, 0));

		// The computator is fetched once here, and the same reference is used for every later
		// index computation.
		dataComputator = chartView.getDataComputator();
	}

	@Override
	public void onChartDataChanged() {
		Coordinateport coorport = calculateMaxDataport();
		dataComputator.setMaxCoorport(coorport);
		int drawablePointCount = chartView.getChartComputator().getEcgAxesValue().getCanDrawPoints();

		// If the longest line has 5000 points, endIndex is 4999. If the grid can show only 2500
		// points, the visible endIndex becomes 2500.
		coorport.endIndex = Math.min(coorport.endIndex, drawablePointCount);
		dataComputator.setVisibleCoorport(coorport);
	}

	@Override
	public void onDataDraw(Canvas canvas) {

		Canvas backCanvas = canvas;
		if (softwareBitmap != null) {
			backCanvas = softwareCanvas;
			// The bitmap is cleared so traces from the previous frame don't remain.
			backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		EcgChartData<ECGLine> data = chartView.getChartData();
		if (data != null) {
			for (ECGLine line : data.getValueContainers()) {
				drawLine(backCanvas, line);
			}
		} else {
			// Without a bitmap, this clear is applied directly to the canvas that was passed in.
			backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		if (softwareBitmap != null) {
			canvas.drawBitmap(softwareBitmap, 0, 0, null);
		}
	}

	private void drawLine(Canvas canvas, ECGLine line) {
		if (!canDraw(line)) {
			return;
		}

		prepareLinePaint(line);

		ECGPointValue[] pointValues = line.getValues();

		final float baseLinepos = caculateBaseLinepos(line);

		ECGAxesValue ecgAxes = mComputator.getEcgAxesValue();
		// With pixelPerRealMM 8 and 2 points per mm, each sample advances 4 px. With 10 mm per mV,
		// one mV spans 80 px.
		float mPixelPerPoint = ecgAxes.getPixelPerRealMM() / ecgAxes.getPointCountPerMM();
		float pixelPerMV = ecgAxes.getPixelPerRealMM() * ecgAxes.getRealMMCountPermv();

		// The start index is shifted by one because each segment also reads the point at i - 1.
		drawLine(pointValues, dataComputator.computeStartIndex(0) + 1, dataComputator.computeEndIndex(pointValues.length), mPixelPerPoint, baseLinepos, pixelPerMV, line.isDrawNoise(), line.isDrawRPeak(), canvas);

	}

	private void drawLine(ECGPointValue[] pointValues, int startIndex, int endIndex, float mPixelPerPoint, float baseLinepos, float mPixelPermv, boolean isDrawNoise, boolean isDrawRPeak, Canvas backCanvas) {

		// A null or NaN point on either end skips that segment, which leaves a gap in the trace.
		for (int i = startIndex; i < endIndex; i++) {
			ECGPointValue previousPoint = pointValues[i - 1];
			ECGPointValue point = pointValues[i];

			if (previousPoint == null || point == null) {
				continue;
			}

			//在这里 不需要判断 某一个点是否需要画，因为一次性画一个container.
			if (Float.isNaN(point.getValue(0)) || Float.isNaN(previousPoint.getValue(0))) {
				continue;
			}
			// x is measured from startIndex. With startIndex 1 and 4 px per point, the first
			// segment runs from x = -4 to x = 0.
			float previousRawX = (i - 1 - startIndex) * mPixelPerPoint;
			// Canvas y grows downward, so subtracting puts positive voltages above the baseline.
			float previousRawY = baseLinepos - previousPoint.getValue(0) * mPixelPermv;

			float rawX = (i - startIndex) * mPixelPerPoint;
			float rawY = baseLinepos - point.getValue(0) * mPixelPermv;

			// && binds tighter than ||, so a point uses its own colour when it is noise and noise
			// drawing is on, or when it is not noise and R-peak drawing is on. Otherwise the fixed
			// dark colour below is used.
			if (isDrawNoise && point.isNoise() || isDrawRPeak && !point.isNoise()) {
				linePaint.setColor(point.getDrawColor());
			} else {
				linePaint.setColor(Color.parseColor("#021F52"));
			}

			backCanvas.drawLine(previousRawX, previousRawY, rawX, rawY, linePaint);

			//画R波
			if (isDrawRPeak && point.isRPeak()) {
				// The marker is placed at the x of the segment's end point.
				drawRPeak(backCanvas, rawX, point.getTypeAnno(), point.getDrawColor());
			}
		}
	}

	private void drawRPeak(Canvas backCanvas, float rawX, String type, int drawColor) {
		// 画类型
		if (TextUtils.isEmpty(type)) {
			return;
		}
		backCanvas.save();
		typePaint.setColor(drawColor);
		typePaint.getTextBounds(type, 0, type.length(), typeBound);
		// The label is centred horizontally on rawX, with its baseline 20dp below the top.
		backCanvas.drawText(type, rawX - typeBound.width() / 2f, ChartUtils.dp2px(mDensity, 20), typePaint);
		backCanvas.restore();

		// The gradient spans the full content height along the marker line, fading white to blue
		// to white.
		LinearGradient linearGradient = new LinearGradient(rawX, 0, rawX, mComputator.getContentRectMinusAllMargins().height(), COLORS, null, Shader.TileMode.REPEAT);
		dashLinePaint.setShader(linearGradient);
		backCanvas.drawLine(rawX, 0, rawX, mComputator.getContentRectMinusAllMargins().height(), dashLinePaint);
	}

	private float caculateBaseLinepos(AbsValueContainer<ECGPointValue> line) {
		float baseLinepos = 0;
		Rect contentRect = mComputator.getContentRectMinusAllMargins();
		// BOTTOM places the baseline at the content height. Baselines other than BOTTOM and MIDDLE
		// stay at 0, the top.
		if (line.getBaseline() == Baseline.BOTTOM) {
			baseLinepos = contentRect.height();
		} else if (line.getBaseline() == Baseline.MIDDLE) {
			ECGAxesValue ecgAxesValue = mComputator.getEcgAxesValue();
			// With 40 Y grid lines and 5 per big cell, aliquot is 8, then 4, and 5 with the shader
			// on, giving a baseline at 5 * 5 * pixelPerRealMM. An odd count such as 7 rounds up to
			// 4.
			int aliquot = ecgAxesValue.getAxesYGridCount() / ecgAxesValue.getBiggerContains();
			aliquot = aliquot % 2 == 0 ? aliquot / 2 : aliquot / 2 + 1;
			baseLinepos = mComputator.getEcgAxesValue().isShader() ? aliquot + 1 : aliquot;
			baseLinepos = baseLinepos * ecgAxesValue.getBiggerContains() * ecgAxesValue.getPixelPerRealMM();
		}

		return baseLinepos;
	}

	private Coordinateport calculateMaxDataport() {
		// Starts at zero, so null data or lines without values leave endIndex at 0.
		Coordinateport maxport = new Coordinateport(0, 0, 0, 0);
		EcgChartData<ECGLine> data = chartView.getChartData();
		List<ECGLine> values = null;
		if (data != null) {
			values = data.getValueContainers();
			int size = values.size();
			for (int i = 0; i < size; i++) {
				try {
					ECGLine line = values.get(i);
					ECGPointValue[] pointValues = line.getValues();
					// endIndex ends as the largest length minus one. With lengths 100 and then
					// 101, it becomes 99 and then 100. A later length of 100 leaves it at 100,
					// because 100 < 100 is false.
					if (pointValues != null && maxport.endIndex < pointValues.length)
						maxport.endIndex = pointValues.length - 1;
				} catch (IndexOutOfBoundsException e) {
				}

			}
		}
		return maxport;
	}

	/**
	 * Nothing is drawn outside the clip area.
	 */
	@Override
	public void onUnclippedDraw(Canvas canvas) {

	}

	/**
	 * This callback is left empty, so nothing extra is drawn onto the back canvas.
	 */
	@Override
	public void renderCallback(Canvas backCanvas) {

	}
}
