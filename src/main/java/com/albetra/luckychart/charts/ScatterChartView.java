/*
 * Draws a scatter chart on a surface view, with the renderer running as an inner class over this
 * view's chartData and chartComputator. setChartData swaps the data and notifies the renderer, and
 * setChartVisibleCoordinateport fixes the value range in the shared computator. Each frame clears
 * to white and resets the data area from the view size and padding. It then narrows that area for
 * the axis labels and draws the left axis, the bottom axis and the points in that order. All
 * value-to-pixel mapping goes through computeRawX/computeRawY, so the data area must be set and
 * inset before any drawing call.
 */
package com.albetra.luckychart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.albetra.luckychart.model.ChartAxis;
import com.albetra.luckychart.model.CoorValue;
import com.albetra.luckychart.model.Coordinateport;
import com.albetra.luckychart.model.PointValue;
import com.albetra.luckychart.model.chartdata.ScatterChartData;
import com.albetra.luckychart.model.container.PointContainer;
import com.albetra.luckychart.render.ChartRenderer;

/**
 * Scatter chart: the points of the data container as dots in its point colour, over the ticks of
 * the left and bottom axes (label plus a grid line through each tick). The visible range is set
 * with setChartVisibleCoordinateport; points outside it are not drawn.
 * <p>
 * Data set from a worker thread is picked up by the next frame; call applyRenderUpdate to have it
 * drawn.
 */
public class ScatterChartView extends AbstractSurfaceChartView {
    /**
     * onDrawFrame reads this once into a local, so a whole frame uses one data set even if it is
     * replaced meanwhile.
     */
    private volatile ScatterChartData chartData;

    public ScatterChartView(Context context) {
        this(context, null);
    }

    public ScatterChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScatterChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChartRenderer(new ScatterRenderer());
    }

    public ScatterChartData getChartData() {
        return chartData;
    }

    public void setChartData(ScatterChartData chartData) {
        this.chartData = chartData;
        renderer.onChartDataChanged();
    }

    /**
     * The value range shown, which is also the range the chart keeps to.
     */
    public void setChartVisibleCoordinateport(Coordinateport port) {
        // Max and visible ranges are set to the same port, so setViewportTopLeft cannot pan
        // sideways: with left 0 and right 10, maxLeft = 10 - 10 = 0 and left is clamped to 0.
        chartComputator.setMaxCoorport(port);
        chartComputator.setVisibleCoorport(port);
        renderer.markDirty();
    }

    private final class ScatterRenderer extends ChartRenderer {
        private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        protected void onDrawFrame(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            ScatterChartData data = chartData;
            // The rect is rebuilt every frame because insetDataContentRect adds to the current
            // rect; without this reset the label insets would pile up frame after frame.
            chartComputator.setContentRect(getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            if (data == null) {
                return;
            }
            ChartAxis left = data.getLeftAxis();
            ChartAxis bottom = data.getBottomAxis();
            // Room for the labels: the widest left label, and one line of bottom labels.
            int insetLeft = left == null ? 0 : (int) Math.ceil(left.measureLabelWidth() + left.getAxisMargin());
            int insetBottom = bottom == null ? 0 : (int) Math.ceil(bottom.measureLabelHeight() + bottom.getAxisMargin());
            // Left labels are centred on their ticks, so a tick at rect.top needs half a label
            // height above it; a label height of 13.5 gives ceil(6.75) = 7.
            int insetTop = left == null ? 0 : (int) Math.ceil(left.measureLabelHeight() / 2);
            // Bottom labels are centred on their ticks, so the rightmost one needs half a label
            // width of room.
            int insetRight = bottom == null ? 0 : (int) Math.ceil(bottom.measureLabelWidth() / 2);
            chartComputator.insetDataContentRect(insetLeft, insetTop, insetRight, insetBottom);
            Rect rect = chartComputator.getDataContentRect();
            // When the insets exceed the view, insetDataContentRect collapses the rect to zero
            // size, and then nothing is drawn at all.
            if (rect.isEmpty()) {
                return;
            }
            // Axes come before the points, so the grid lines lie beneath the dots.
            if (left != null) {
                drawLeftAxis(canvas, rect, left);
            }
            if (bottom != null) {
                drawBottomAxis(canvas, rect, bottom);
            }
            drawPoints(canvas, rect, data.getDataContainer());
        }

        private void drawLeftAxis(Canvas canvas, Rect rect, ChartAxis axis) {
            Paint textPaint = axis.getCoorPaint();
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            for (CoorValue value : axis.getCoordinateValues()) {
                if (value == null) continue;
                float y = chartComputator.computeRawY(value.getValue());
                // The one-pixel tolerance keeps a tick that sits on an edge but lands just outside
                // it after the float mapping.
                if (y < rect.top - 1 || y > rect.bottom + 1) continue;
                canvas.drawLine(rect.left, y, rect.right, y, axis.getLineMajorPaint());
                String label = value.getLabel() == null ? "" : value.getLabel();
                float textWidth = textPaint.measureText(label);
                // Right-aligned against the data area, vertically centred on the tick.
                canvas.drawText(label, rect.left - axis.getAxisMargin() - textWidth, y - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }

        private void drawBottomAxis(Canvas canvas, Rect rect, ChartAxis axis) {
            Paint textPaint = axis.getCoorPaint();
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            for (CoorValue value : axis.getCoordinateValues()) {
                if (value == null) continue;
                float x = chartComputator.computeRawX(value.getValue());
                if (x < rect.left - 1 || x > rect.right + 1) continue;
                canvas.drawLine(x, rect.top, x, rect.bottom, axis.getLineMajorPaint());
                String label = value.getLabel() == null ? "" : value.getLabel();
                // The baseline is rect.bottom + margin - ascent; ascent is negative, so the
                // label's top sits one margin below the data area.
                float textWidth = textPaint.measureText(label);
                // Centred under the tick, one margin below the data area.
                canvas.drawText(label, x - textWidth / 2, rect.bottom + axis.getAxisMargin() - fm.ascent, textPaint);
            }
        }

        private void drawPoints(Canvas canvas, Rect rect, PointContainer container) {
            // A null container or value array draws no points, and null entries are skipped below.
            PointValue[] values = container == null ? null : container.getValues();
            if (values == null) {
                return;
            }
            pointPaint.setColor(container.getPointColor());
            // The radius is in density-independent units: radius 3 at density 2 gives 6 pixels.
            float radius = container.getPointRadius() * getResources().getDisplayMetrics().density;
            for (PointValue value : values) {
                if (value == null) continue;
                float x = chartComputator.computeRawX(value.getX());
                float y = chartComputator.computeRawY(value.getY());
                // Unlike the ticks, there is no tolerance here: a dot whose centre falls outside
                // the rect is dropped, even if part of its circle would show.
                if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom) continue;
                canvas.drawCircle(x, y, radius, pointPaint);
            }
        }
    }
}
