/*
 * Draws up to four chart axes on an Android canvas: grid lines, a separation line, tick labels, an
 * axis name, and two dashed heart-rate reference lines on vertical axes. When the data or size
 * changes, each present axis sets up its paints and reserves space by insetting the shared content
 * rect. It then fixes its label baseline, name baseline and separation-line position.
 * drawInBackground maps each visible axis value to a pixel position stored on the value (NaN when
 * too near an edge) and draws the lines. drawInForeground draws labels at those stored positions,
 * so they reflect the last background pass. When a software bitmap exists, both passes draw into
 * its canvas, and the foreground pass scales it onto the real canvas.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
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

/**
 * 坐标轴位置：0 左，1 上，2 右，3 下
 */
public class HeartRateReaitimeAxisRenderer extends AbstractChartAxesRenderer implements THR {

    private static final String TAG = "CoordinateAxisRenderer";
    /**
     * 默认坐标轴的外间距，单位为DP
     */
    private static final int DEFAULT_AXIS_MARGIN_DP = 2;


    private VSAbstractChartView chartView;

    //计算器
    private ChartComputator computator;
    private ChartDataComputator dataComputator;

    //默认外间距
    private int axisMargin;

    //存放坐标的缓冲区
    private char[] labelBuffer = new char[64];

    //当前坐标轴的可见坐标范围
    private float visiblePortStart;
    /**
     * Shared by all axes and overwritten by caculatevisiblePortRange for whichever axis is being
     * handled; for vertical axes start holds the visible port's bottom and end its top.
     */
    private float visiblePortEnd;
    /**
     * Off by default; when on, every vertical axis that draws grid lines also draws the two
     * reference lines.
     */
    private boolean thrEnable = false;
    //thrMax thrMin limits
    private int thrMax;
    /**
     * Limits in chart data units on the vertical scale, stored as given; both default to 0, so
     * enabling before setting limits draws both lines at value 0.
     */
    private int thrMin;
    /**
     * Pixel Y of the limits, recomputed in prepareAxisToDraw for each vertical axis; with both a
     * left and a right axis the right one writes last, from the same data computator.
     */
    private float thrMaxRawValue;
    private float thrMinRawValue;

    /**
     * The computators are fetched once here and reused for every later layout and draw; axisMargin
     * is DEFAULT_AXIS_MARGIN_DP converted with the base class density, roughly 4 px at density
     * 2.0.
     */
    public HeartRateReaitimeAxisRenderer(Context context, VSAbstractChartView chart) {
        super(context, chart);
        this.chartView = chart;
        this.computator = chart.getChartComputator();
        this.dataComputator = chart.getDataComputator();
        this.axisMargin = ChartUtils.dp2px(mDensity, DEFAULT_AXIS_MARGIN_DP);
    }


    /**
     * 屏幕改变
     */
    @Override
    public void onChartSizeChanged() {
        // The base class handles the size change first, then the axes redo their layout against
        // the updated content rect.
        super.onChartSizeChanged();
        onChartDataOrSizeChanged();
    }


    /**
     * 数据改变
     */
    @Override
    public void onChartDataChanged() {
        // A data change reruns the same axis layout but skips the base class size handling.
        onChartDataOrSizeChanged();
    }


    @Override
    public void drawInBackground(Canvas canvas) {
        if (render) {
            //软解Canvas
            if (null != softwareBitmap) {
                // The software bitmap keeps its pixels between frames, so it is cleared to
                // transparent before drawing, or the previous frame's lines would remain.
                canvas = softwareCanvas;
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            ChartAxis chartData = chartView.getChartData();
            if (chartData == null) return;
            // Each axis is prepared immediately before it is drawn, because both steps read the
            // visible range fields that prepareAxisToDraw sets for that one axis.
            if (null != chartData.getLeftAxis()) {
                CoordinateAxis axis = chartData.getLeftAxis();
                prepareAxisToDraw(axis, Direction.LEFT);
                drawAxisLines(canvas, axis, Direction.LEFT);
            }

            if (null != chartData.getTopAxis()) {
                CoordinateAxis axis = chartData.getTopAxis();
                prepareAxisToDraw(axis, Direction.TOP);
                drawAxisLines(canvas, axis, Direction.TOP);
            }

            if (null != chartData.getRightAxis()) {
                CoordinateAxis axis = chartData.getRightAxis();
                prepareAxisToDraw(axis, Direction.RIGHT);
                drawAxisLines(canvas, axis, Direction.RIGHT);
            }

            if (null != chartData.getBottomAxis()) {
                CoordinateAxis axis = chartData.getBottomAxis();
                prepareAxisToDraw(axis, Direction.BOTTOM);
                drawAxisLines(canvas, axis, Direction.BOTTOM);
            }
        }
    }

    //计算坐标轴刻度的原始坐标
    private void prepareAxisToDraw(CoordinateAxis axis, int axisPosition) {
        //根据visiblePort 计算出coordinates
        Rect tempRect = computator.getContentRectMinusAllMargins();
        caculatevisiblePortRange(axisPosition);//This is the coordinate range after the canvas is scaled

        // True for LEFT and RIGHT, whose values map to pixel Y; false for TOP and BOTTOM, whose
        // values map to pixel X.
        boolean drawBottomOrTop = isAxisVertical(axisPosition);
        // Four floats per value, one line's start and end points; the buffer is grown here but not
        // shrunk.
        if (axis.isHasLines() && (axis.getLinesDrawBuffer().length < axis.getValues().size() * 4)) {
            axis.setLinesDrawBuffer(new float[axis.getValues().size() * 4]);
        }

        for (CoordinateValue axisValue : axis.getValues()) {
            float coordValue = axisValue.getValue();
            //只在可见区域绘制轴，Only axes are drawn in visible areas
            if (coordValue >= visiblePortStart && coordValue <= visiblePortEnd) {
                float rawVlue = 0;
                //计算出原始坐标
                if (drawBottomOrTop) {
                    rawVlue = dataComputator.computeRawY(coordValue);
                } else {
                    rawVlue = dataComputator.computeRawX(coordValue);
                }
                // Positions too close to the content edge are stored as NaN, which makes both the
                // grid line and the label for that value be skipped.
                if (checkRawValue(axis, tempRect, rawVlue, drawBottomOrTop)) {
                    axisValue.setRawValue(rawVlue);
                } else {
                    axisValue.setRawValue(Float.NaN);
                }
            }
        }
        // Reference line positions are computed only for vertical axes; a horizontal axis leaves
        // them unchanged.
        if (drawBottomOrTop) {
            thrMinRawValue = dataComputator.computeRawY(thrMin);
            thrMaxRawValue = dataComputator.computeRawY(thrMax);
        }
    }

    /**
     * Check the original coordinates,Is to remove the edge coordinates
     */
    private boolean
    checkRawValue(CoordinateAxis axis, Rect tempRect, float rawVlue,
                  boolean drawBottomOrTop) {
        // Axes drawn outside the content area accept every position, since their labels sit in the
        // margin.
        if (axis.isInside()) {
            if (drawBottomOrTop) {
                float bottomRawY = 0;
                ChartAxis chartData = chartView.getChartData();
                if (chartData == null) return false;
                if (null != chartData.getBottomAxis()) {
                    CoordinateAxis bottomAxis = chartData.getBottomAxis();
                    bottomRawY = axisMargin + bottomAxis.getLableTextAscent();
                }

                float topRawY = 0;
                if (null != chartData.getTopAxis()) {
                    CoordinateAxis topAxis = chartData.getTopAxis();
                    topRawY = axisMargin + topAxis.getLableTextAscent();
                }
                // Example: rect top 0, bottom 500, margin 4, bottom axis ascent 20 and no top
                // axis: Y above 476 or below 0 is rejected.
                if (rawVlue > tempRect.bottom - bottomRawY || rawVlue < tempRect.top + topRawY) {
                    return false;
                }
            } else {
                // Example: left 0, right 800, label width 40: margin is 20, so X from 20 to 780 is
                // accepted.
                int margin = axis.getLableWidth() / 2;
                //文字宽度一半
                if (rawVlue < tempRect.left + margin || rawVlue > tempRect.right - margin) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 绘制坐标轴
     */
    private void drawAxisLines(Canvas canvas, CoordinateAxis axis, int position) {
        // Lines span the rect minus axes margins, while prepareAxisToDraw checked positions
        // against the rect minus all margins.
        Rect tempRect = computator.getContentRectMinusAxesMargins();//显示区域
        boolean drawBottomOrTop = isAxisVertical(position);

        float startX = 0;
        float startY = 0;
        float stopX = 0;
        float stopY = 0;

        float separationLineStartX = 0;
        float separationLineStartY = 0;
        float separationLineStopX = 0;
        float separationLineStopY = 0;

        // Vertical axis: the separation line is vertical at the stored X, and grid lines are
        // horizontal across the content width, with Y filled in per value.
        if (Direction.LEFT == position || Direction.RIGHT == position) {
            //分隔线
            separationLineStartX = axis.getSeparationLine();
            separationLineStartY = tempRect.bottom;
            separationLineStopX = separationLineStartX;
            separationLineStopY = tempRect.top;
            //刻度线
            startX = tempRect.left;
            startY = 0;
            stopX = tempRect.right;
            stopY = 0;
        } else if (Direction.TOP == position || Direction.BOTTOM == position) {
            //分隔线
            separationLineStartX = tempRect.left;
            separationLineStartY = axis.getSeparationLine();
            separationLineStopX = tempRect.right;
            separationLineStopY = separationLineStartY;

            //刻度线
            startX = 0;
            startY = tempRect.top;
            stopX = 0;
            stopY = tempRect.bottom;
        }

        //绘制分隔线
        if (axis.hasSeparationLine()) {
            // The separation line uses the label paint, so it takes the label colour rather than
            // the line colour.
            canvas.drawLine(separationLineStartX, separationLineStartY, separationLineStopX,
                    separationLineStopY, axis.getLablePaint());
        }

        //绘制刻度线
        if (axis.isHasLines()) {
            List<CoordinateValue> values = axis.getValues();
            if (values == null || values.size() == 0)
                return;

            Paint mPaint = axis.getLinePaint();
            // The line paint is shared with the THR lines below, which switch it to green and
            // dashed, so colour and path effect are reset on every pass to the axis line colour.
            mPaint.setColor(axis.getLineColor());
            if (axis.isDashLine()) {
                // Dashes and gaps are both 2.5 dp.
                float[] intervals = new float[]{ChartUtils.dp2px(mDensity, 2.5f), ChartUtils.dp2px(mDensity, 2.5f)};
                DashPathEffect effects = new DashPathEffect(intervals, 0);
                mPaint.setPathEffect(effects);
            } else {
                mPaint.setPathEffect(null);
            }

            int count = values.size();
            for (int i = 0; i < count; i++) {
                // Only index 0 can be skipped here. Because 0 % module is 0 for any nonzero
                // module, the first line is dropped only when it is the sole value. getModule()
                // must not be 0 once there are two or more values, or the modulo throws
                // ArithmeticException. Values outside the visible range or rejected at the edges
                // are skipped.
                if (i == 0 && (i == count - 1 || i % axis.getModule() != 0)) {
                    continue;
                }
                // prepareAxisToDraw has just stored the raw value of each visible value, NaN for
                // one rejected at the edges.
                CoordinateValue axisValue = values.get(i);
                float coordValue = axisValue.getValue();
                float rawValue = axisValue.getRawValue();
                if (coordValue < visiblePortStart || coordValue > visiblePortEnd || Float.isNaN(rawValue)) {
                    continue;
                }
                if (drawBottomOrTop) {
                    // Only the coordinate along the axis changes; the other two ends stay at the
                    // content rect edges set above.
                    startY = stopY = rawValue;
                } else {
                    startX = stopX = rawValue;
                }
                canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            }

            // 绘制THR 参考点---heart rate
            if (thrEnable && drawBottomOrTop) {
                // For a vertical axis the loop only touched Y, so startX and stopX still hold the
                // rect's left and right and the reference lines span the full content width.
                float[] intervals = new float[]{ChartUtils.dp2px(mDensity, 2.5f), ChartUtils.dp2px(mDensity, 2.5f)};
                DashPathEffect effects = new DashPathEffect(intervals, 0);
                mPaint.setPathEffect(effects);
                mPaint.setColor(Color.parseColor("#7ED321"));
                canvas.drawLine(startX, thrMinRawValue, stopX, thrMinRawValue, mPaint);
                canvas.drawLine(startX, thrMaxRawValue, stopX, thrMaxRawValue, mPaint);
            }

        }
    }

    @Override
    public void drawInForeground(Canvas canvas) {
        // Labels go onto the software canvas when one exists, on top of the lines drawn there by
        // the background pass.
        Canvas drawCanvas = canvas;
        //软解Canvas
        if (null != softwareBitmap) {
            drawCanvas = softwareCanvas;
        }
        ChartAxis axis = chartView.getChartData();
        if (axis != null) {
            if (null != axis.getLeftAxis()) {
                drawAxisLabelsAndName(drawCanvas, axis.getLeftAxis(), Direction.LEFT);
            }

            if (null != axis.getTopAxis()) {
                drawAxisLabelsAndName(drawCanvas, axis.getTopAxis(), Direction.TOP);
            }

            if (null != axis.getRightAxis()) {
                drawAxisLabelsAndName(drawCanvas, axis.getRightAxis(), Direction.RIGHT);
            }

            if (null != axis.getBottomAxis()) {
                drawAxisLabelsAndName(drawCanvas, axis.getBottomAxis(), Direction.BOTTOM);
            }
        }
        //软解Bitmap
        if (null != softwareBitmap) {
            // The bitmap is scaled from its own size to the chart size; a new Rect and Paint are
            // allocated on every frame.
            canvas.drawBitmap(softwareBitmap
                    , new Rect(0, 0, softwareBitmap.getWidth(), softwareBitmap.getHeight())
                    , new Rect(0, 0, computator.getChartWidth(), computator.getChartHeight())
                    , new Paint());
        }
    }


    /**
     * 绘制坐标值和坐标名称
     */
    private void drawAxisLabelsAndName(Canvas canvas, CoordinateAxis axis, int position) {
        // An axis with no values draws neither labels nor its name.
        List<CoordinateValue> values = axis.getValues();
        if (values == null || values.size() == 0)
            return;

        // Recomputed per axis because the background pass left the range of the last axis it
        // handled.
        caculatevisiblePortRange(position);

        boolean drawBottomOrTop = isAxisVertical(position);

        float labelPositionX = 0;
        float labelPositionY = 0;
        // A vertical axis keeps label X fixed at its baseline and takes Y from each value; a
        // horizontal axis does the reverse.
        if (drawBottomOrTop) {
            labelPositionX = axis.getLableBaseline();
        } else {
            labelPositionY = axis.getLableBaseline();
        }

        float drawX;
        float drawY;
        int labelSize;
        int count = values.size();
        for (int i = 0; i < count; i++) {
            // Unlike the grid-line loop, index 0 always passes; every module-th value is labelled,
            // for example indices 0, 2 and 4 for module 2. module must be nonzero here, even with
            // a single value.
            if (i % axis.getModule() != 0) {
                continue;
            }
            CoordinateValue axisValue = values.get(i);
            //只绘制可见范围类的文本
            if (axisValue.getValue() < visiblePortStart || axisValue.getValue() > visiblePortEnd
                    || Float.isNaN(axisValue.getRawValue())) {
                continue;
            }

            //格式化坐标值到缓冲区末尾
            labelSize = axis.getFormatter().formatValueForManualAxis(labelBuffer, axisValue);

            if (drawBottomOrTop) {
                drawX = labelPositionX;
                drawY = axisValue.getRawValue();
                //由于Y轴上下值均是边框，所以会超出边框，最上面和最下面的值需要显示在坐标的内侧
                if (i != 0) {
                    drawY -= axis.getLableHeight() / 2.0f;
                }
            } else {
                drawX = axisValue.getRawValue();
                drawY = labelPositionY;
            }

            if (axis.isHasLabel()) {
                // isHasLabel only gates drawing; formatting still runs, and the axis name below is
                // drawn regardless.
                canvas.drawText(labelBuffer, labelBuffer.length - labelSize, labelSize, drawX, drawY, axis.getLablePaint());
            }
        }
        Rect contentRect = computator.getContentRectMinusAxesMargins();
        //绘制坐标名称
        if (!TextUtils.isEmpty(axis.getName())) {
            if (drawBottomOrTop) {
                canvas.save();
                // Rotating by -90 about (cy, cy) maps the draw point (cy, nameBaseline) to screen
                // (nameBaseline, cy), so the name reads bottom-to-top, centred vertically on the
                // content, in the column at nameBaseline.
                canvas.rotate(-90, contentRect.centerY(), contentRect.centerY());
                canvas.drawText(axis.getName(), contentRect.centerY(), axis.getNameBaseline(), axis.getNamePaint());
                canvas.restore();
            } else {
                // The name paint is centre-aligned, so a horizontal axis name sits centred on the
                // content width.
                canvas.drawText(axis.getName(), contentRect.centerX(), axis.getNameBaseline(), axis.getNamePaint());
            }
        }
    }

    //数据或尺寸改变的回调
    private void onChartDataOrSizeChanged() {
        // The axes are handled left, top, right, bottom, and each inset shrinks the shared content
        // rect, so later axes measure their baselines against a rect already narrowed by earlier
        // ones.
        ChartAxis chartData = chartView.getChartData();
        if (chartData != null) {
            initCoordinateAxis(chartData.getLeftAxis(), Direction.LEFT);
            initCoordinateAxis(chartData.getTopAxis(), Direction.TOP);
            initCoordinateAxis(chartData.getRightAxis(), Direction.RIGHT);
            initCoordinateAxis(chartData.getBottomAxis(), Direction.BOTTOM);
        }
    }

    private void initCoordinateAxis(CoordinateAxis axis, int axisPosition) {
        if (axis == null) {
            return;
        }
        // Order matters: paints set the text size and the label dimension that initAxisMargin
        // reads; measurements read the rect after that margin inset; initContentRect's extra inset
        // comes after, so it does not affect this axis's baselines.
        initAxisPaints(axis, axisPosition);
        initAxisMargin(axis, axisPosition);
        initAxisMeasurements(axis, axisPosition);
        initContentRect(axis, axisPosition);
    }


    /**
     * 初始化内容显示区域
     */
    private void initContentRect(CoordinateAxis axis, int axisPosition) {

        //在坐标值不同时候，内容区域会改变，以防止文字绘制溢出
        if (isAxisVertical(axisPosition)) {
            // A vertical axis insets the top by the label ascent so the topmost label fits; a
            // horizontal axis insets the right by half a label width so the last label is not cut
            // off.
            computator.insetContentRect(0, axis.getLableTextAscent(), 0, 0);
        } else {
            computator.insetContentRect(0, 0, axis.getLableWidth() / 2, 0);
        }
    }

    private void initAxisPaints(CoordinateAxis axis, int axisPosition) {
        Paint labelPaint = axis.getLablePaint();
        Paint namePaint = axis.getNamePaint();
        Typeface typeface = axis.getTypeface();
        if (typeface != null) {
            labelPaint.setTypeface(typeface);
            namePaint.setTypeface(typeface);
        }
        // Label and name share one colour and one size, given in sp and scaled by mScaledDensity.
        labelPaint.setColor(axis.getTextColor());
        namePaint.setColor(axis.getTextColor());
        labelPaint.setTextSize(ChartUtils.sp2px(mScaledDensity, axis.getTextSize()));
        namePaint.setTextSize(ChartUtils.sp2px(mScaledDensity, axis.getTextSize()));
        axis.getLinePaint().setColor(axis.getLineColor());

        axis.getFontMetricsInt();

        namePaint.setTextAlign(Paint.Align.CENTER);

        // Horizontal labels centre on their tick. A left axis inside the chart grows its text
        // rightwards from the baseline, and outside it ends the text at the baseline; a right axis
        // mirrors this.
        if (Direction.TOP == axisPosition || Direction.BOTTOM == axisPosition) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
        } else if (axisPosition == Direction.LEFT) {
            labelPaint.setTextAlign(axis.isInside() ? Paint.Align.LEFT : Paint.Align.RIGHT);
        } else if (Direction.RIGHT == axisPosition) {
            labelPaint.setTextAlign(axis.isInside() ? Paint.Align.RIGHT : Paint.Align.LEFT);
        }
        initAxisDimension(axis, axisPosition);
    }

    private void initAxisMargin(CoordinateAxis axis, int axisPosition) {
        // Inside axes reserve no label space, only space for the name, if any.
        int downOrLeftMargin = 0;
        if (!axis.isInside()) {
            // Example: axisMargin 4 and label width 40 on a left axis give 44; a name with ascent
            // 20 and descent 5 adds 29, for 73.
            downOrLeftMargin = axisMargin + axis.getLableDimensionForMargins();
        }
        //名称高度和坐标值高度或宽度和边距
        downOrLeftMargin += getAxisNameMargin(axis);
        insetContentRectWithAxesMargins(downOrLeftMargin, axisPosition);
    }

    /**
     * 计算坐标值、坐标名称的基准线和分隔线位置
     */
    private void initAxisMeasurements(CoordinateAxis axis, int axisPosition) {

        //坐标值基准线
        if (Direction.LEFT == axisPosition) {
            // Inside, labels start just right of the content edge. Outside, right-aligned labels
            // end axisMargin left of it, and the name column sits a further margin, descent and
            // label width beyond that.
            if (axis.isInside()) {
                axis.setLableBaseline(computator.getContentRectMinusAllMargins().left + axisMargin);
                axis.setNameBaseline(computator.getContentRectMinusAxesMargins().left - axisMargin
                        - axis.getLableTextDescent());
            } else {
                axis.setLableBaseline(computator.getContentRectMinusAllMargins().left - axisMargin);
                axis.setNameBaseline(axis.getLableBaseline() - axisMargin - axis.getLableTextDescent()
                        - axis.getLableDimensionForMargins());
            }

            axis.setSeparationLine(computator.getContentRectMinusAllMargins().left);
        } else if (Direction.RIGHT == axisPosition) {
            if (axis.isInside()) {
                axis.setLableBaseline(computator.getContentRectMinusAllMargins().right - axisMargin);
                axis.setNameBaseline(computator.getContentRectMinusAxesMargins().right + axisMargin
                        + axis.getLableTextAscent());
            } else {
                axis.setLableBaseline(computator.getContentRectMinusAllMargins().right + axisMargin);
                axis.setNameBaseline(axis.getLableBaseline() + axisMargin + axis.getLableTextAscent()
                        + axis.getLableDimensionForMargins());
            }

            axis.setSeparationLine(computator.getContentRectMinusAllMargins().right);
        } else if (Direction.BOTTOM == axisPosition) {
            if (axis.isInside()) {
                axis.setLableBaseline(computator.getContentRectMinusAllMargins().bottom - axisMargin
                        - axis.getLableTextDescent());
                axis.setNameBaseline(computator.getContentRectMinusAxesMargins().bottom + axisMargin
                        + axis.getLableTextAscent());
            } else {
                axis.setLableBaseline(computator.getContentRectMinusAllMargins().bottom + axisMargin
                        + axis.getLableTextAscent());
                axis.setNameBaseline(axis.getLableBaseline() + axisMargin + axis.getLableDimensionForMargins());
            }

            axis.setSeparationLine(computator.getContentRectMinusAllMargins().bottom);
        } else if (Direction.TOP == axisPosition) {
            if (axis.isInside()) {
                axis.setLableBaseline(computator.getContentRectMinusAllMargins().top + axisMargin
                        + axis.getLableTextAscent());
                axis.setNameBaseline(computator.getContentRectMinusAxesMargins().top - axisMargin
                        - axis.getLableTextDescent());
            } else {
                axis.setLableBaseline(computator.getContentRectMinusAllMargins().top - axisMargin
                        - axis.getLableTextDescent());
                axis.setNameBaseline(axis.getLableBaseline() - axisMargin - axis.getLableDimensionForMargins());
            }

            axis.setSeparationLine(computator.getContentRectMinusAllMargins().top);
        }
    }

    private int getAxisNameMargin(CoordinateAxis axis) {
        int margin = 0;
        if (!TextUtils.isEmpty(axis.getName())) {
            // A name reserves one line of label-text height plus one margin; an empty or null name
            // reserves nothing.
            margin = axis.getLableTextAscent() + margin + axis.getLableTextDescent() + axisMargin;
        }
        return margin;
    }

    private void insetContentRectWithAxesMargins(int margin, int axisPosition) {
        if (Direction.LEFT == axisPosition) {
            computator.insetContentRect(margin, 0, 0, 0);
        } else if (Direction.RIGHT == axisPosition) {
            computator.insetContentRect(0, 0, margin, 0);
        } else if (Direction.TOP == axisPosition) {
            computator.insetContentRect(0, margin, 0, 0);
        } else if (Direction.BOTTOM == axisPosition) {
            computator.insetContentRect(0, 0, 0, margin);
        }
    }

    private void initAxisDimension(CoordinateAxis axis, int axisPosition) {

        // Horizontal axes use the text height for margins and the label width along the axis;
        // vertical axes swap the two.
        if (Direction.TOP == axisPosition || Direction.BOTTOM == axisPosition) {
            axis.setLableDimensionForMargins(axis.getLableTextAscent() + axis.getLableTextDescent());
            axis.setLableDimensionForSteps(axis.getLableWidth());
        } else if (Direction.LEFT == axisPosition || Direction.RIGHT == axisPosition) {
            axis.setLableDimensionForMargins(axis.getLableWidth());
            axis.setLableDimensionForSteps(axis.getLableTextAscent());
        }
    }

    //左右为竖轴，上下为横轴
    private boolean isAxisVertical(int axisPosition) {
        boolean drawBottomOrTop;
        if (axisPosition == Direction.LEFT || axisPosition == Direction.RIGHT) {
            drawBottomOrTop = true;
        } else if (axisPosition == Direction.TOP || axisPosition == Direction.BOTTOM) {
            drawBottomOrTop = false;
        } else {
            // Only the four Direction codes are accepted; any other position throws here and in
            // every caller.
            throw new IllegalArgumentException("Invalid axis position " + axisPosition);
        }
        return drawBottomOrTop;
    }

    private void caculatevisiblePortRange(int axisPosition) {
        Coordinateport visiblePort = dataComputator.getVisibleCoorport();
        if (isAxisVertical(axisPosition)) {
            // For vertical axes the range test passes only when the port's bottom holds the
            // smaller data value.
            this.visiblePortStart = visiblePort.bottom;
            this.visiblePortEnd = visiblePort.top;
        } else {
            this.visiblePortStart = visiblePort.left;
            this.visiblePortEnd = visiblePort.right;
        }
    }

    //设置参考线上下限
    @Override
    public void setTHRLimit(int min, int max) {
        // Stored as given, with no check that min is at most max; pixel positions are recomputed
        // on the next background pass for a vertical axis.
        this.thrMin = min;
        this.thrMax = max;
    }

    //启用参考线
    @Override
    public void setTHRLimitEnable(boolean enable) {
        // Takes effect on the next background draw; the limits keep their values while the lines
        // are disabled.
        this.thrEnable = enable;
    }
}
