/*
 * Draws an ECG-paper grid behind the chart and a unit label in front of it. drawInBackground first
 * sets up the paints, then draws vertical lines (drawXAxes) and horizontal lines (drawYAxes)
 * spaced pixelPerRealMM apart over the max content rect, and can add a fading band at the top.
 * When softwareBitmap exists, the grid is redrawn into it only while render is true, and the
 * bitmap is composited on every frame. drawInForeground uses textPaint, whose size is set only by
 * the background pass, so the background should run first.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.Log;

import com.obdero.custom.chart.model.ecg.ECGAxesValue;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.inters.IChart;

public class ECGAxesRenderer extends AbstractChartAxesRenderer {

	private static final String TAG = "ECGAxesRenderer";
	/**
	 * When true, both draw passes write a debug log line.
	 */
	private boolean DEBUG = false;
	/**
	 * bigAxesPaint strokes the four border lines, midAxesPaint every biggerContains-th line,
	 * axesPaint all other lines, and shaderpaint the top gradient band.
	 */
	private Paint bigAxesPaint, midAxesPaint, axesPaint, shaderpaint;
	private TextPaint textPaint;

	private int axesColor, textColor;

	public ECGAxesRenderer(Context context, IChart chart) {
		super(context, chart);
		bigAxesPaint = new Paint();
		midAxesPaint = new Paint();
		axesPaint = new Paint();
		shaderpaint = new Paint();
		textPaint = new TextPaint();

		// These colours are parsed once here and applied to the paints each time
		// initAxisAttributes runs.
		axesColor = Color.parseColor("#57C2FB");
		textColor = Color.parseColor("#5a5a5a");
	}

	@Override
	public void onChartDataChanged() {

	}

	@Override
	public void drawInForeground(Canvas canvas) {
		if (DEBUG) {
			Log.d(TAG, "drawInForeground: ...");
		}

		String unit = mComputator.getEcgAxesValue().getUnit();
		// The label's right edge sits 25dp in from the content rect's right side.
		float offset = ChartUtils.dp2px(mDensity, 25);
		Rect rect = mComputator.getMaxContentRect();
		Rect bound = new Rect();
		// The text is measured with the current textPaint so the label can be aligned by its real
		// width and height.
		textPaint.getTextBounds(unit, 0, unit.length(), bound);
		canvas.save();
		// With a bound height of 10 px, the baseline lands 15 px above rect.bottom.
		canvas.drawText(unit, rect.right - offset - bound.width(), rect.bottom - bound.height() * 1.5f, textPaint);
		canvas.restore();

	}

	/**
	 * 由于心电图的背景的 水平方向的线条和 垂直方向的线条都是相同的，所以在drawXAxes和drawYAxes其实都是在做一些相同的操作
	 */
	@Override
	public void drawInBackground(Canvas canvas) {
		if (DEBUG) {
			Log.d(TAG, "drawInBackground: render = " + render);
		}
		// While render is false, only the cached bitmap is composited. Without a bitmap, the grid
		// is drawn straight to the canvas on every frame.
		if (render || softwareBitmap == null) { // 当视图数据没有发生变化时是不需要重新调用draw函数的
			// The paint setup runs again on every redraw, not only once in the constructor.
			initAxis();
			Canvas backCanvas = canvas;
			if (softwareBitmap != null) {
				backCanvas = softwareCanvas;
				// Clearing the bitmap first stops old grid lines from staying under the new ones.
				backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
			// Lines are drawn from the canvas origin, and rect supplies only the width and height.
			Rect rect = mComputator.getMaxContentRect();
			ECGAxesValue ecgAxes = mComputator.getEcgAxesValue();
			drawXAxes(backCanvas, ecgAxes, rect);
			drawYAxes(backCanvas, ecgAxes, rect);
			if (ecgAxes.isShader()) {
				drawShader(backCanvas, rect);
			}
			// Later frames reuse the cached bitmap until render becomes true again.
			render = false;
		}
		if (softwareBitmap != null) {
			canvas.drawBitmap(softwareBitmap, 0, 0, null);
		}
	}

	private void initAxis() {
		initAxisAttributes();
	}

	private void initAxisAttributes() {
		bigAxesPaint.setAntiAlias(true);
		bigAxesPaint.setColor(axesColor);
		bigAxesPaint.setStrokeWidth(ChartUtils.dp2px(mDensity, 2));

		midAxesPaint.setAntiAlias(true);
		midAxesPaint.setColor(axesColor);
		midAxesPaint.setStrokeWidth(ChartUtils.dp2px(mDensity, 1));
		// Alpha is out of 255, so the mid lines (180) and minor lines (150) come out lighter than
		// the border lines.
		midAxesPaint.setAlpha(180);

		axesPaint.setAntiAlias(true);
		axesPaint.setColor(axesColor);
		axesPaint.setStrokeWidth(ChartUtils.dp2px(mDensity, 0.5f));
		axesPaint.setAlpha(150);

		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setStrokeWidth(ChartUtils.dp2px(mDensity, 12));
		textPaint.setTextSize(ChartUtils.dp2px(mDensity, 10));
	}

	private void drawXAxes(Canvas canvas, ECGAxesValue ecgAxesValue, Rect contentRectMax) {
		int width = contentRectMax.width();
		int height = contentRectMax.height();
		int biggerContains = ecgAxesValue.getBiggerContains();
		int count = ecgAxesValue.getAxesXGridCount();
		float pixelPerMM = ecgAxesValue.getPixelPerRealMM();
		// Draws count + 1 lines, i = 0..count. With count 50 and biggerContains 5, the lines at 0
		// and width are thick, i = 5, 10, … 45 are medium, and the rest are thin. The last line is
		// placed at width rather than count * pixelPerMM, so the final cell absorbs any
		// difference.
		for (int i = 0; i < count + 1; i++) {
			if (i == 0) {
				canvas.drawLine(0, 0, 0, height, bigAxesPaint);
			} else if (i == count) {
				canvas.drawLine(width, 0, width, height, bigAxesPaint);
			} else if (i % biggerContains == 0) {
				canvas.drawLine(pixelPerMM * i, 0, pixelPerMM * i, height, midAxesPaint);
			} else {
				canvas.drawLine(pixelPerMM * i, 0, pixelPerMM * i, height, axesPaint);
			}
		}

	}

	/**
	 * This mirrors drawXAxes for horizontal lines, with the borders at y = 0 and y = height.
	 */
	private void drawYAxes(Canvas canvas, ECGAxesValue ecgAxesValue, Rect contentRectMax) {
		int width = contentRectMax.width();
		int height = contentRectMax.height();
		int biggerContains = ecgAxesValue.getBiggerContains();
		int count = ecgAxesValue.getAxesYGridCount();
		float pixelPerMM = ecgAxesValue.getPixelPerRealMM();

		for (int i = 0; i < count + 1; i++) {
			if (i == 0) {
				canvas.drawLine(0, 0, width, 0, bigAxesPaint);
			} else if (i == count) {
				canvas.drawLine(0, height, width, height, bigAxesPaint);
			} else if (i % biggerContains == 0) {
				canvas.drawLine(0, pixelPerMM * i, width, pixelPerMM * i, midAxesPaint);
			} else {
				canvas.drawLine(0, pixelPerMM * i, width, pixelPerMM * i, axesPaint);
			}
		}

	}

	private void drawShader(Canvas canvas, Rect contentRectMax) {
		// The gradient runs from opaque white at the top to transparent white at height / 4, using
		// integer division, so a height of 403 gives a 100 px band. The rect stops where the
		// gradient ends, so REPEAT never shows.
		LinearGradient lineGradient = new LinearGradient(0, 0, 0, contentRectMax.height() / 4, Color.parseColor("#ffffffff"), Color.parseColor("#00ffffff"), Shader.TileMode.REPEAT);
		shaderpaint.reset();
		shaderpaint.setShader(lineGradient);
		canvas.drawRect(0, 0, contentRectMax.width(), contentRectMax.height() / 4, shaderpaint);
	}
}
