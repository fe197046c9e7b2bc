/*
 * Lays out and draws up to four coordinate axes (left, top, right, bottom) around a chart's
 * content area. When the data or size changes, each present axis gets its paints, margins and
 * baselines set up, and the shared content rect is inset in turn, left, then top, then right, then
 * bottom, so each later axis sees the space already taken. The background pass maps each visible
 * value to a pixel position, stores it on the value, and draws separation and grid lines. The
 * foreground pass then reads those stored positions to place labels and the axis name, so it
 * relies on the background pass having run first.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.obdero.custom.chart.annotation.Direction;
import com.obdero.custom.chart.computator.ChartComputator;
import com.obdero.custom.chart.computator.ChartDataComputator;
import com.obdero.custom.chart.model.ChartAxis;
import com.obdero.custom.chart.model.CoordinateAxis;
import com.obdero.custom.chart.model.CoordinateValue;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.VSAbstractChartView;

import java.util.List;

public class CoordinateAxisRenderer extends AbstractChartAxesRenderer {
	private static final String TAG = "CoordinateAxisRenderer";
	private boolean debug  = true;
	private VSAbstractChartView chartView;
	/**
	 * Shared with the chart: insetContentRect calls here change the content rects that every later
	 * axis and pass reads.
	 */
	private ChartComputator computator;
	private ChartDataComputator dataComputator;
	/**
	 * Gap in pixels, converted from DEFAULT_AXIS_MARGIN_DP with the screen density, placed between
	 * the content edge, labels and name.
	 */
	private int axisMargin;
	/**
	 * Scratch buffer reused for every label; the formatter writes characters at its end and
	 * returns how many it wrote.
	 */
	private char[] labelBuffer = new char[64];
	/**
	 * Visible value range of the axis now being handled, set by caculatevisiblePortRange before
	 * each axis pass and read by the loops that follow.
	 */
	private float visiblePortStart;
	private float visiblePortEnd;

	private static final int DEFAULT_AXIS_MARGIN_DP = 2;

	public CoordinateAxisRenderer(Context context, VSAbstractChartView chart) {
		super(context, chart);
		chartView = chart;
		computator = chart.getChartComputator();
		dataComputator = chart.getDataComputator();
		axisMargin = ChartUtils.dp2px(mDensity, DEFAULT_AXIS_MARGIN_DP);
	}

	@Override
	public void onChartSizeChanged() {
		super.onChartSizeChanged();
		// The superclass runs first, then every axis is measured again against the new size.
		onChartDataOrSizeChanged();
	}

	@Override
	public void onChartDataChanged() {
		onChartDataOrSizeChanged();
	}

	@Override
	public void drawInBackground(Canvas canvas) {
		if (!render) {
			return;
		}
		// With a software bitmap, all axis drawing goes into its canvas, which is cleared to
		// transparent here; drawInForeground later copies it onto the real canvas.
		if (null != softwareBitmap) {
			canvas = softwareCanvas;
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		ChartAxis chartData = chartView.getChartData();
		if (null == chartData)
			return;
		// draw axis lines first
		CoordinateAxis leftAxis = chartData.getLeftAxis();
		if (leftAxis != null) {
			prepareAxisToDraw(leftAxis, Direction.LEFT);
			drawAxisLines(canvas, leftAxis, Direction.LEFT);
		}
		CoordinateAxis topAxis = chartData.getTopAxis();
		if (topAxis != null) {
			prepareAxisToDraw(topAxis, Direction.TOP);
			drawAxisLines(canvas, topAxis, Direction.TOP);
		}
		CoordinateAxis rightAxis = chartData.getRightAxis();
		if (rightAxis != null) {
			prepareAxisToDraw(rightAxis, Direction.RIGHT);
			drawAxisLines(canvas, rightAxis, Direction.RIGHT);
		}
		CoordinateAxis bottomAxis = chartData.getBottomAxis();
		if (bottomAxis != null) {
			prepareAxisToDraw(bottomAxis, Direction.BOTTOM);
			drawAxisLines(canvas, bottomAxis, Direction.BOTTOM);
		}
	}

	/**
	 * Sets each visible value's raw position, in pixels along the axis; values outside the visible
	 * range are skipped and keep their old raw value, but both draw loops filter them out by range
	 * again.
	 */
	private void prepareAxisToDraw(CoordinateAxis axis, int position) {
		Rect contentRectMinusAllMargins = computator
				.getContentRectMinusAllMargins();
		caculatevisiblePortRange(position);
		final boolean axisVertical = isAxisVertical(position);
		if (axis.isHasLines()) {
			// initial lines buffer width length
			if (axis.getLinesDrawBuffer().length < (axis.getValues().size() * 4)) {
				axis.setLinesDrawBuffer(new float[axis.getValues().size() * 4]);
			}
		}
		float rawValue = 0;
		for (CoordinateValue values : axis.getValues()) {
			if (values.getValue() < visiblePortStart || values.getValue() > visiblePortEnd) {
				continue;
			}
			if (axisVertical) {
				rawValue = dataComputator.computeRawY(values.getValue());
			} else {
				rawValue = dataComputator.computeRawX(values.getValue());
			}
			// Only values that pass the check get a new raw value; the others are marked NaN so
			// they are not drawn.
			if (checkRawValue(axis, contentRectMinusAllMargins, rawValue,
					axisVertical)) {
				values.setRawValue(rawValue);
			} else {
				values.setRawValue(Float.NaN);
			}
		}
	}

	/**
	 * Only inside axes are clipped; for an outside axis every raw value passes.
	 */
	private boolean checkRawValue(CoordinateAxis axis, Rect contentRectMinusAllMargins,
			float rawValue, boolean axisVertical) {
		boolean result = true;
		if (axis.isInside()) {
			if (axisVertical) {
				float bottomMagin = 0;
				float topMagin = 0;
				ChartAxis chartData = chartView.getChartData();
				if (null != chartData) {
					CoordinateAxis bottomAxis = chartData.getBottomAxis();
					bottomMagin = null != bottomAxis ? bottomAxis
							.getLableTextAscent() + axisMargin : 0;
					CoordinateAxis topAxis = chartData.getTopAxis();
					topMagin = null != topAxis ? topAxis.getLableTextAscent()+ axisMargin : 0;
				} else {
					return false;
				}
				// Vertical labels must stay clear of the bottom and top axes' text: with bottom
				// 500, bottom-axis ascent 20 and margin 2, a raw Y must be at most 478.
				result = rawValue <= contentRectMinusAllMargins.bottom - bottomMagin
						&& rawValue >= contentRectMinusAllMargins.top + topMagin;
			} else {
				// Horizontal values need half a label width free on each side: with a label width
				// of 40 and left 100, raw X must be at least 120.
				float labelWidthFifth = axis.getLableWidth() / 2;
				result = rawValue >= contentRectMinusAllMargins.left
						+ labelWidthFifth
						&& rawValue <= contentRectMinusAllMargins.right
								- labelWidthFifth;
			}
		}
		return result;
	}

	/**
	 * A vertical axis draws horizontal grid lines across the content rect at each raw Y, with a
	 * vertical separation line at its stored X; a horizontal axis does the reverse.
	 */
	private void drawAxisLines(Canvas canvas,CoordinateAxis axis, int position) {
		Rect contentRectMinusAxesMargins = computator
				.getContentRectMinusAxesMargins();
		final boolean axisVertical = isAxisVertical(position);
		float startX = 0;
		float stopX = 0;
		float startY = 0;
		float stopY = 0;
		float separationPositionStartX = 0;
		float separationPositionStartY = 0;
		float separationPositionStopX = 0;
		float separationPositionStopY = 0;
		if (Direction.LEFT == position || Direction.RIGHT == position) {
			// 左侧、右侧坐标轴垂直，走垂直分支、
			separationPositionStartX = axis.getSeparationLine();
			separationPositionStartY = contentRectMinusAxesMargins.bottom;
			separationPositionStopX = axis.getSeparationLine();;
			separationPositionStopY = contentRectMinusAxesMargins.top;
			startX = contentRectMinusAxesMargins.left;
			stopX = contentRectMinusAxesMargins.right;
		} else if (Direction.TOP == position || Direction.BOTTOM == position) {
			// 顶部、底部坐标轴平行，走平行分支、
			separationPositionStartX = contentRectMinusAxesMargins.left;
			separationPositionStartY = axis.getSeparationLine();
			separationPositionStopX = contentRectMinusAxesMargins.right;
			separationPositionStopY = axis.getSeparationLine();
			startY = contentRectMinusAxesMargins.top;
			stopY = contentRectMinusAxesMargins.bottom;
		}
		if (axis.hasSeparationLine()) {
			// draw separation line
			canvas.drawLine(separationPositionStartX, separationPositionStartY,
					separationPositionStopX, separationPositionStopY,
					axis.getLablePaint());
		}
		if (axis.isHasLines()) {
			List<CoordinateValue> values = axis.getValues();
			if (null == values || values.size() == 0)
				return;
			final Paint linePaint = axis.getLinePaint();
			// Dashes and gaps are both 2.5dp; the effect is set on the axis's own line paint.
			if (axis.isDashLine()) {
				float dashLen = 2.5f;// 虚线中 实线与空间间隔及实线的长度
				float[] dashPath = new float[] { ChartUtils.dp2px(mDensity, dashLen),
						ChartUtils.dp2px(mDensity, dashLen) };
				final PathEffect effects = new DashPathEffect(dashPath, 0);
				linePaint.setPathEffect(effects);
			}
			int size = values.size();
			for (int index = 0; index < size; index++) {
				// Because 0 % module is 0 for any nonzero module, this skips the first line only
				// when the list holds a single value; every other visible value gets a line.
				if (index == 0 && (index == size - 1 || index % axis.getModule() != 0)) {
					// the first line is skipped when it is the only one or off the module step
					continue;
				}
				CoordinateValue value = values.get(index);
				if (value.getValue() < visiblePortStart || value.getValue() > visiblePortEnd
						|| Float.isNaN(value.getRawValue())) {
					continue;
				}
				if (axisVertical) {
					startY = value.getRawValue();
					stopY = value.getRawValue();
				} else {
					startX = value.getRawValue();
					stopX = value.getRawValue();
				}
				// Only the coordinate along the axis changes per value; the other pair stays at
				// the content rect edges set above.
				canvas.drawLine(startX, startY, stopX, stopY, linePaint);
			}
		}
	}

	@Override
	public void drawInForeground(Canvas canvas) {
		Canvas drawCanvas = canvas;
		// Labels go into the same software canvas as the lines, and the combined bitmap is drawn
		// onto the real canvas at the end.
		if (null != softwareBitmap) {
			drawCanvas = softwareCanvas;
		}
		ChartAxis chartData = chartView.getChartData();
		if (null != chartData) {
			CoordinateAxis leftAxis = chartData.getLeftAxis();
			if (leftAxis != null) {
				drawAxisLabelsAndName(drawCanvas, leftAxis, Direction.LEFT);
			}
			CoordinateAxis topAxis = chartData.getTopAxis();
			if (topAxis != null) {
				drawAxisLabelsAndName(drawCanvas, topAxis, Direction.TOP);
			}
			CoordinateAxis rightAxis = chartData.getRightAxis();
			if (rightAxis != null) {
				drawAxisLabelsAndName(drawCanvas, rightAxis, Direction.RIGHT);
			}
			CoordinateAxis bottomAxis = chartData.getBottomAxis();
			if (bottomAxis != null) {
				drawAxisLabelsAndName(drawCanvas, bottomAxis, Direction.BOTTOM);
			}
		}
		if (null != softwareBitmap) {
			canvas.drawBitmap(softwareBitmap, 0, 0, null);
		}
	}

	private void drawAxisLabelsAndName(Canvas canvas,CoordinateAxis axis, int position) {
		List<CoordinateValue> values = axis.getValues();
		if (null == values || values.size() == 0) {
			// nothing to draw if no values
			return;
		}
		// Must run again here because the field still holds the range of the last axis drawn in
		// the background pass.
		caculatevisiblePortRange(position);
		final boolean axisVertical = isAxisVertical(position);
		float labelX = 0;
		float labelY = 0;
		// The baseline is the fixed coordinate across the axis; the raw value supplies the
		// coordinate along it.
		if (axisVertical) {
			labelX = axis.getLableBaseline();
		} else {
			labelY = axis.getLableBaseline();
		}
		int size = values.size();
		for (int index = 0; index < size; index++) {
			// Only every module-th value gets a label; getModule() must not be zero, or the modulo
			// throws ArithmeticException.
			if (index % axis.getModule() != 0) {
				// draw label at every module
				continue;
			}
			CoordinateValue value = values.get(index);
			if (value.getValue() < visiblePortStart || value.getValue() > visiblePortEnd
					|| Float.isNaN(value.getRawValue())) {
				continue;
			}
			// Characters are right-aligned in labelBuffer, so drawing starts at length minus the
			// count.
			int charsNumber = axis.getFormatter().formatValueForManualAxis(labelBuffer, value);
			if (axisVertical) {
				labelY = value.getRawValue();
				// Every vertical label except the first is moved up by half the label height: raw
				// Y 300 with height 20 draws at 290.
				if (0 != index) {
					labelY = labelY - axis.getLableHeight() / 2.0F;
				}
			} else {
				labelX = value.getRawValue();
			}
			if (axis.isHasLabel()) {
				canvas.drawText(labelBuffer, labelBuffer.length - charsNumber,
						charsNumber, labelX, labelY, axis.getLablePaint());
			}
		}
		Rect contentRectMinusAxesMargins = computator.getContentRectMinusAxesMargins();
		if (!TextUtils.isEmpty(axis.getName())) {
			if (axisVertical) {
				// 垂直标题文本旋转-90度后，原来的centerY实际时旋转后的centerX。
				canvas.save();
				canvas.rotate(-90, contentRectMinusAxesMargins.centerY(),
						contentRectMinusAxesMargins.centerY());
				canvas.drawText(axis.getName(),
						contentRectMinusAxesMargins.centerY(),
						axis.getNameBaseline(), axis.getNamePaint());
				canvas.restore();
			} else {
				canvas.drawText(axis.getName(),
						contentRectMinusAxesMargins.centerX(),
						axis.getNameBaseline(), axis.getNamePaint());
			}
		}
	}

	/**
	 * The order matters: each initCoordinateAxis insets the shared content rect, so later axes are
	 * placed inside the space the earlier ones left.
	 */
	private void onChartDataOrSizeChanged() {
		ChartAxis chartData = chartView.getChartData();
		if (null == chartData) {
			return;
		}
		initCoordinateAxis(chartData.getLeftAxis(), Direction.LEFT);
		initCoordinateAxis(chartData.getTopAxis(), Direction.TOP);
		initCoordinateAxis(chartData.getRightAxis(), Direction.RIGHT);
		initCoordinateAxis(chartData.getBottomAxis(), Direction.BOTTOM);
	}

	/**
	 * Order matters: paints also store the label dimensions that initAxisMargin reads, and the
	 * margin inset must come before the baselines, which read the inset rects.
	 */
	private void initCoordinateAxis(CoordinateAxis axis, int position) {
		if (null == axis) {
			return;
		}
		initAxisPaints(axis, position);
		initAxisMargin(axis, position);
		initAxisMeasurements(axis, position);
		initContentRect(axis, position);
	}

	private void initContentRect(CoordinateAxis axis, int position) {
		boolean axisVertical = isAxisVertical(position);
		if (axisVertical) {
			computator.insetContentRect(0, axis.getLableTextAscent(), 0, 0);
		} else {
			computator.insetContentRect(0, 0, axis.getLableWidth() / 2, 0);
		}
	}

	/**
	 * Label alignment makes text grow away from its baseline: a left axis drawn outside aligns
	 * RIGHT so labels end at the baseline, and one drawn inside aligns LEFT so they run into the
	 * chart.
	 */
	private void initAxisPaints(CoordinateAxis axis, int position) {
		Paint lablePaint = axis.getLablePaint();
		Paint namePaint = axis.getNamePaint();
		Typeface typeface = axis.getTypeface();
		if (null != typeface) {
			// set typeface
			lablePaint.setTypeface(typeface);
			namePaint.setTypeface(typeface);
		}
		// set color and text size of axis values and name
		lablePaint.setColor(axis.getTextColor());
		namePaint.setColor(axis.getTextColor());
		// Sizes are given in sp and converted with the scaled density, so labels follow the user's
		// font scale.
		lablePaint.setTextSize(ChartUtils.sp2px(mScaledDensity,axis.getTextSize()));
		namePaint.setTextSize(ChartUtils.sp2px(mScaledDensity,axis.getTextSize()));
		// set color of axis lines
		axis.getLinePaint().setColor(axis.getLineColor());
		axis.getFontMetricsInt();
	
		namePaint.setTextAlign(Paint.Align.CENTER);// 标题文字居中
		if (Direction.TOP == position
				|| Direction.BOTTOM == position) {
			// 横坐标值居中对齐
			lablePaint.setTextAlign(Paint.Align.CENTER);
		} else if (Direction.LEFT == position) {
			lablePaint.setTextAlign(axis.isInside() ? Paint.Align.LEFT
					: Paint.Align.RIGHT);
		} else if (Direction.RIGHT == position) {
			lablePaint.setTextAlign(axis.isInside() ? Paint.Align.RIGHT
					: Paint.Align.LEFT);
		}
		initAxisDimension(axis, position);
	}

	/**
	 * An outside axis reserves margin plus its label dimension, and a name adds its own line:
	 * outside left with margin 2, label width 40, name ascent 12 and descent 4 insets 2 + 40 + 18
	 * = 60.
	 */
	private void initAxisMargin(CoordinateAxis axis, int position) {
		int axisMarginSize = 0;
		if (!axis.isInside()) {
			axisMarginSize = axisMargin + axis.getLableDimensionForMargins();
		}
		axisMarginSize += getAxisNameMargin(axis);
		insetContentRectWithAxesMargins(axisMarginSize, position);
	}

	private void initAxisMeasurements(CoordinateAxis axis, int position) {
		// Baselines are set from the rects already inset for this axis: outside left with
		// allMargins.left 60 and margin 2 puts labels at 58, and the name further left by margin,
		// descent and label width.
		if (Direction.LEFT == position) {
			// 标记第一个数值的基线位置
			if (axis.isInside()) {
				axis.setLableBaseline(computator.getContentRectMinusAllMargins().left + axisMargin);
				axis.setNameBaseline(computator.getContentRectMinusAxesMargins().left
						- axisMargin - axis.getLableTextDescent());
			} else {
				axis.setLableBaseline(computator.getContentRectMinusAllMargins().left - axisMargin);
				axis.setNameBaseline(axis.getLableBaseline() - axisMargin
						- axis.getLableTextDescent()
						- axis.getLableDimensionForMargins());
			}
			// 标记坐标竖线位置
			axis.setSeparationLine(computator.getContentRectMinusAllMargins().left);
		} else if (Direction.RIGHT == position) {
			if (axis.isInside()) {
				axis.setLableBaseline(computator.getContentRectMinusAllMargins().right - axisMargin);
				axis.setNameBaseline(computator.getContentRectMinusAxesMargins().right
						+ axisMargin + axis.getLableTextAscent());
			} else {
				axis.setLableBaseline(computator.getContentRectMinusAllMargins().right + axisMargin);
				axis.setNameBaseline(axis.getLableBaseline() + axisMargin
						+ axis.getLableTextAscent()
						+ axis.getLableDimensionForMargins());
			}
			axis.setSeparationLine(computator.getContentRectMinusAllMargins().right);
		} else if (Direction.BOTTOM == position) {
			if (axis.isInside()) {
				axis.setLableBaseline(computator.getContentRectMinusAllMargins().bottom - axisMargin - axis.getLableTextDescent());
				axis.setNameBaseline(computator.getContentRectMinusAxesMargins().bottom
						+ axisMargin + axis.getLableTextAscent());
			} else {
				axis.setLableBaseline(computator.getContentRectMinusAllMargins().bottom + axisMargin + axis.getLableTextAscent());
				axis.setNameBaseline(axis.getLableBaseline() + axisMargin
						+ axis.getLableDimensionForMargins());
			}
			axis.setSeparationLine(computator.getContentRectMinusAllMargins().bottom);
		} else if (Direction.TOP == position) {
			if (axis.isInside()) {
				axis.setLableBaseline(computator.getContentRectMinusAllMargins().top
						+ axisMargin + axis.getLableTextAscent());
				axis.setNameBaseline(computator.getContentRectMinusAxesMargins().top
						- axisMargin - axis.getLableTextDescent());
			} else {
				axis.setLableBaseline(computator.getContentRectMinusAllMargins().top
						- axisMargin - axis.getLableTextDescent());
				axis.setNameBaseline(axis.getLableBaseline() - axisMargin
						- axis.getLableDimensionForMargins());
			}
			axis.setSeparationLine(computator.getContentRectMinusAllMargins().top);
		}
	}

	/**
	 * Zero when the name is null or empty; otherwise one text line (ascent plus descent) plus the
	 * margin field, which the local of the same name hides.
	 */
	private int getAxisNameMargin(CoordinateAxis axis) {
		int axisMargin = 0;
		if (!TextUtils.isEmpty(axis.getName())) {
			axisMargin += axis.getLableTextAscent() + axis.getLableTextDescent()
					+ this.axisMargin;
		}
		return axisMargin;
	}

	private void insetContentRectWithAxesMargins(int axisMarginSize, int position) {
		if (Direction.LEFT == position) {
			computator.insetContentRect(axisMarginSize, 0, 0, 0);
		} else if (Direction.RIGHT == position) {
			computator.insetContentRect(0, 0, axisMarginSize, 0);
		} else if (Direction.TOP == position) {
			computator.insetContentRect(0, axisMarginSize, 0, 0);
		} else if (Direction.BOTTOM == position) {
			computator.insetContentRect(0, 0, 0, axisMarginSize);
		}
	}

	/**
	 * Across the axis the margin uses label width for vertical axes and text height for horizontal
	 * ones; along the axis the step uses the other measure.
	 */
	private void initAxisDimension(CoordinateAxis axis, int position) {
		if (Direction.LEFT == position
				|| Direction.RIGHT == position) {
			axis.setLableDimensionForMargins(axis.getLableWidth());
			axis.setLableDimensionForSteps(axis.getLableTextAscent());
		} else if (Direction.TOP == position
				|| Direction.BOTTOM == position) {
			axis.setLableDimensionForMargins(axis.getLableTextAscent() + axis.getLableTextDescent());
			axis.setLableDimensionForSteps(axis.getLableWidth());
		}
	}

	/**
	 * Every caller that takes a position goes through here, so any value other than the four
	 * directions throws IllegalArgumentException.
	 */
	private boolean isAxisVertical(int position) {
		if (Direction.LEFT == position
				|| Direction.RIGHT == position) {
			return true;
		} else if (Direction.TOP == position
				|| Direction.BOTTOM == position) {
			return false;
		} else {
			throw new IllegalArgumentException("Invalid axis position "+ position);
		}
	}

	/**
	 * For vertical axes, start is the data bottom and end the data top, so the range checks expect
	 * bottom to be the smaller value.
	 */
	private void caculatevisiblePortRange(int position) {
		Coordinateport visibleCoorport = dataComputator.getVisibleCoorport();
		if (isAxisVertical(position)) {
			visiblePortStart = visibleCoorport.bottom;
			visiblePortEnd = visibleCoorport.top;
		} else {
			visiblePortStart = visibleCoorport.left;
			visiblePortEnd = visibleCoorport.right;
		}
	}
}
