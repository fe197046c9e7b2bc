/*
 * Draws stacked column charts from ColumnChartData and hit-tests touches against the bars it drew.
 * onChartDataChanged caches the base value and fill ratio and computes the maximum and visible
 * viewports. onDataDraw then lays out each column's segments, records each segment's rectangle on
 * its ColumnValue, and can fade bars by their distance from the content center. checkTouch relies
 * on those recorded rectangles, so it finds values only after a draw, and non-stacked data is not
 * drawn.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import com.obdero.custom.chart.computator.ChartDataComputator;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.model.column.Column;
import com.obdero.custom.chart.model.column.ColumnChartData;
import com.obdero.custom.chart.model.column.ColumnValue;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.ColumnChartView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ColumnChartDataRenderer extends AbstractChartDataRenderer {
    private static final String TAG = "ColumnChartDataRenderer";
    private static final int DEFAULT_SUBCOLUMN_SPACING_DP = 4;
    /**
     * Subtracted from the start index and the column count when building the viewport; at 0f the
     * horizontal edges are exactly 0 and the column count.
     */
    public static final float HALF = 0f;
    private ColumnChartView chartView;
    private ChartDataComputator dataComputator;
    private float subColumnSpacing;
    /**
     * Cached from the data in onChartDataChanged, so drawing uses the values from the last data
     * change.
     */
    private float fillRatio;
    private float baseValue;
    private boolean debug = true;
    /**
     * Scratch viewport reused by every recalculation and passed to both setMaxCoorport and
     * setVisibleCoorport.
     */
    private Coordinateport tempport = new Coordinateport(Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE);
    /**
     * US symbols keep the decimal separator a dot, so the formatted alpha can be parsed back with
     * Float.parseFloat.
     */
    private DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
    private boolean isViewportCalculationEnabled = true;
    private Paint columnPaint = new Paint();
    private Paint bmpPaint = new Paint();
    private RectF drawRect = new RectF();
    /**
     * center of the chart xy
     */
    private float centerX = 0f;

    public ColumnChartDataRenderer(Context context, ColumnChartView chartView) {
        super(context, chartView);
        this.chartView = chartView;
        dataComputator = chartView.getDataComputator();
        columnPaint.setAntiAlias(true);
        columnPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public ColumnChartDataRenderer(boolean dummy) {
        super(dummy);
    }


    @Override
    public void onChartDataChanged() {
        // Does nothing when there is no data. After the max viewport is set, its right edge is
        // clamped to the computator's column count and copied into endIndex, and the same tempport
        // is then set as the visible viewport.
        ColumnChartData chartData = chartView.getChartData();

        if (chartData == null) {
            return;
        }

        baseValue = chartData.getBaseValue();
        fillRatio = chartData.getFillRatio();

        if (isViewportCalculationEnabled) {
            calculateMaxViewport();
            dataComputator.setMaxCoorport(tempport);
            tempport.right = Math.min(tempport.right, chartView.getChartComputator().getNumColumns() - HALF);
            tempport.endIndex = tempport.right;
            dataComputator.setVisibleCoorport(tempport);
        }
    }

    @Override
    public void onDataDraw(Canvas canvas) {
        // When an off-screen bitmap exists, drawing goes to softwareCanvas, which is first cleared
        // to transparent so the previous frame does not show through; the bitmap is then copied
        // onto canvas at the origin.
        Canvas drawCanvas = softwareBitmap != null ? softwareCanvas : canvas;
        final ColumnChartData data = chartView.getChartData();
        if (null != softwareBitmap) {
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if (data != null) {
            caculateCenterRectF();

            if (data.isStacked()) {
                drawColumnForStacked(drawCanvas);
            }
        }

        // 最后拷贝的内容
        if (null != softwareBitmap) {
            canvas.drawBitmap(softwareBitmap, 0, 0, bmpPaint);
        }
    }

    @Override
    public void onUnclippedDraw(Canvas canvas) {

    }

    /**
     * 检查点的触摸
     */

    @Override
    public SelectedValue checkTouch(float touchX, float touchY) {
        // Scans columns in order and, within each column, values in order. The first value whose
        // recorded area contains the point is selected as (columnIndex, valueIndex), and the
        // search stops. With no data or no hit, the cleared selectedValue is returned rather than
        // null.
        selectedValue.clear();
        ColumnChartData chartData = chartView.getChartData();
        if (chartData == null) {
            return selectedValue;
        }

        int columnIndex = 0;
        boolean foundSelect = false;
        for (Column column : chartData.getValueContainers()) {
            final ColumnValue[] values = column.getValues();
            if (values != null && values.length > 0) {

                int valueIndex = 0;
                for (ColumnValue value : values) {
                    if (isInArea(value.getArea(), touchX, touchY)) {
                        selectedValue.set(columnIndex, valueIndex);
                        foundSelect = true;
                        break;
                    }
                    valueIndex++;
                }

                if (foundSelect) {
                    break;
                }
            }

            columnIndex++;
        }
        return selectedValue;
    }

    private boolean  isInArea(RectF area,float x,float y){
        return area.contains(x , y );
    }

    private void drawColumnForStacked(Canvas canvas) {
        ColumnChartData chartData = chartView.getChartData();

        if (chartData == null) {
            return;
        }

        final float columnWidth = calculateColumnWidth();
        Column column;
        int columnNum = 0;
        final List<Column> columns = chartData.getValueContainers();
        final int numColumns = columns.size();

        for (int columnIndex = 0; columnIndex < numColumns; ++columnIndex) {
            column = columns.get(columnIndex);
            columnPaint.setStrokeWidth(ChartUtils.dp2px(mDensity, column.getStrokeWidth()));
            processColumnForStacked(canvas, column, columnWidth, columnNum, MODE_DRAW);
            ++columnNum;
        }
    }

    /**
     * The bar covers fillRatio of the column slot and is centered in it: with columnWidth 100 and
     * fillRatio 0.6 it is 60 wide and starts 20 after computeRawX(columnIndex). posiValueY and
     * negaValueY are separate running tops, so with baseValue 0 and values 3, -2 and 4 the
     * segments span 0 to 3, 0 to -2 and 3 to 7.
     */
    private void processColumnForStacked(Canvas canvas, Column column, float columnWidth, int columnIndex, int mode) {
        final float rectWidth = columnWidth * fillRatio;
        //X 轴的偏移点
        float offFactor = dataComputator.computeRawX(columnIndex) + columnWidth * (1 - fillRatio) / 2;
        float baseValueY = baseValue;
        float posiValueY = baseValue;
        float negaValueY = baseValue;

        ColumnValue columnValue;
        final ColumnValue[] values = column.getValues();
        subColumnSpacing = ChartUtils.dp2px(mDensity, column.getSubColumnSpace());
        if (values != null) {
            int valueIndex = 0;
            for (int len = values.length; valueIndex < len; valueIndex++) {
                columnValue = values[valueIndex];
                columnPaint.setColor(columnValue.getColor());

                if (columnValue.getValue() >= baseValue) {
                    baseValueY = posiValueY;
                    posiValueY += columnValue.getValue();
                } else {
                    baseValueY = negaValueY;
                    negaValueY += columnValue.getValue();
                }

                // Every segment except the one at valueIndex 0 gets the subColumnSpacing gap at
                // its base edge.
                calculateRectToDraw(columnValue, offFactor, offFactor + rectWidth, dataComputator.computeRawY(baseValueY),
                        dataComputator.computeRawY(baseValueY + columnValue.getValue()), valueIndex != 0);

                switch (mode) {
                    case MODE_DRAW:
                        drawSubColumn(canvas, column, columnValue, true);
                        break;
                }
            }
        }
    }

    /**
     * The gradient runs vertically through the bar's horizontal middle, from top to bottom, using
     * the first two gradient colors. Otherwise the shader is cleared, so a previous segment's
     * gradient on the shared columnPaint is not reused.
     */
    private void drawSubColumn(Canvas canvas, Column column, ColumnValue columnValue, boolean isStacked) {
        columnPaint.setStyle(columnValue.isFilled() ? Paint.Style.FILL_AND_STROKE
                : Paint.Style.STROKE);

        if (columnValue.isHasGradientToTransparent()) {
            int[] gradientColor = columnValue.getGradientColor();
            columnPaint.setShader(new LinearGradient(drawRect.left + drawRect.width() / 2, drawRect.top, drawRect.left
                    + drawRect.width() / 2, drawRect.bottom, gradientColor[0], gradientColor[1],
                    Shader.TileMode.MIRROR));
        } else {
            columnPaint.setShader(null);
        }

        // Records the drawn rectangle on the value so checkTouch can hit-test it later.
        columnValue.setArea(drawRect);
        //检测Column的渐变Alpha，这里需要根据X相对中心点的距离变换Alpha值
        if (chartView.getChartData().isAlpha()) {
            caculateColumnPaintAlpha(drawRect.centerX(), drawRect.width());
        }

        canvas.drawRect(drawRect, columnPaint);
    }

    /**
     * Bars within half a bar width of centerX are fully opaque. Other bars get a fraction scaled
     * by ALPHA_SCALE, rounded to two decimals and multiplied by 255. With centerX 200 and width
     * 40, right is 220: a bar centered at 100 gets (120 / 220) * 0.5 = 0.27, alpha 68, and one
     * centered at 300 gets (1 - 80 / 220) * 0.5 = 0.32, alpha 81. Because setColor runs before
     * each segment, this alpha lasts for that segment only.
     */
    private void caculateColumnPaintAlpha(float drawRectCenterX, float width) {
        float right = centerX + width / 2;//系统 中心点右边界。
        float offSet = Math.abs(drawRectCenterX - centerX);//当前Column 中心点 到 系统中心点的距离

        float alpha = 1f;

        if (offSet <= width / 2) {
            alpha = 1f;
        } else if (drawRectCenterX < centerX) {//当前Column 中心点在系统中心点左边
            alpha = ((drawRectCenterX + width / 2) / right) * ALPHA_SCALE;
        } else if (drawRectCenterX > centerX) {// 当前Column 中心点在系统中心点右边
            alpha = (1f - Math.abs(right - drawRectCenterX) / right) * ALPHA_SCALE;
        }

        columnPaint.setAlpha((int) (Float.parseFloat(df.format(alpha)) * 255));
    }

    /**
     * 计算中心点
     */
    private void caculateCenterRectF() {
        // Half the width of the content area minus its margins, which is the reference point for
        // the alpha fade.
        centerX = mComputator.getContentRectMinusAllMargins().width() / 2f;
    }

    /**
     * Sets left and right from the given x positions. For a value at or above baseValue, top comes
     * from rawY and bottom from baseRawY; for a value below baseValue, the roles swap. When
     * isForStacked is true, the base edge is shifted by subColumnSpacing, leaving a gap to the
     * segment this one stacks on.
     */
    private void calculateRectToDraw(ColumnValue columnValue, float rawX, float rawX2, float baseRawY, float rawY,
                                     boolean isForStacked) {
        drawRect.left = rawX;
        drawRect.right = rawX2;

        if (columnValue.getValue() >= baseValue) {
            drawRect.top = rawY;
            if (isForStacked) {
                drawRect.bottom = baseRawY - subColumnSpacing;
            } else {
                drawRect.bottom = baseRawY;
            }
        } else {
            drawRect.bottom = rawY;
            if (isForStacked) {
                drawRect.top = baseRawY + subColumnSpacing;
            } else {
                drawRect.top = baseRawY;
            }
        }
    }

    /**
     * Content width divided by the number of columns the visible viewport spans, never below 2
     * pixels. 600 pixels over a viewport 6 wide gives 100, while over a viewport 400 wide it would
     * give 1.5 and becomes 2.
     */
    private float calculateColumnWidth() {
        final float width = mComputator.getContentRectMinusAllMargins().width()
                / dataComputator.getVisibleCoorport().width();
        return Math.max(width, 2);
    }

    /**
     * Resets tempport to span the columns with both vertical edges at baseValue, then widens the
     * vertical edges for stacked data; non-stacked data keeps a flat range.
     */
    private void calculateMaxViewport() {
        final ColumnChartData chartData = chartView.getChartData();

        if (chartData == null) {
            return;
        }

        tempport.set(0 - HALF, baseValue, chartData.getValueContainers().size() - HALF, baseValue);
        if (chartData.isStacked()) {
            calculateMaxViewportForStacked(chartData);
        }
    }

    /**
     * For each column, values at or above baseValue and values below it are summed separately,
     * each sum starting from baseValue. The largest upper total becomes top and the smallest lower
     * total becomes bottom. With baseValue 0, a column of 3, -2 and 4 gives totals of 7 and -2.
     */
    private void calculateMaxViewportForStacked(ColumnChartData data) {
        float posiPositiveSum;
        float negaPositiveSum;
        for (final Column column : data.getValueContainers()) {
            posiPositiveSum = baseValue;
            negaPositiveSum = baseValue;
            for (final ColumnValue columnValue : column.getValues()) {
                if (columnValue.getValue() >= baseValue) {
                    posiPositiveSum += columnValue.getValue();
                } else {
                    negaPositiveSum += columnValue.getValue();
                }
            }

            if (posiPositiveSum > tempport.top) {
                tempport.top = posiPositiveSum;
            }

            if (negaPositiveSum < tempport.bottom) {
                tempport.bottom = negaPositiveSum;
            }
        }
    }

    private static final int MODE_DRAW = 0;
    private static final int MODE_CHECK_TOUCH = 1;
    private static final int MODE_HIGHLIGHT = 2;

    /**
     * Scales the faded alpha fraction, so off-center bars reach at most half opacity.
     */
    private static final float ALPHA_SCALE = 0.5f;
}
