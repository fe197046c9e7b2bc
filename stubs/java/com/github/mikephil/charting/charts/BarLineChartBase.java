// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): BarLineChartBase, the base of charts with x and y axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * A chart with an x axis and a left and a right y axis. All data is plotted against the left
 * axis' range; the right axis, when enabled, shows the same range. Draws, in order: grid
 * background, grid lines, data (clipped to the content area), axis lines, labels, value labels
 * and highlights.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();

    protected boolean mDrawGridBackground = false;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mScaleEnabled = true;
    protected int mMaxVisibleCount = 100;

    protected final Paint mGridBackgroundPaint = new Paint();
    protected final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mAxisPaint.setStyle(Paint.Style.STROKE);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Recorded only: this chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /** Recorded only: this chart does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Value labels are drawn only while the data has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** Extra room (x units) on each side of the x range; bar charts keep half a bar. */
    protected float getXRangePadding() {
        return 0f;
    }

    @Override
    protected void calcMinMax() {
        float pad = getXRangePadding();
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    // ---------------------------------------------------------------- value <-> pixel

    public float getPixelX(float x) {
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        if (range == 0f) return mViewPortHandler.contentLeft();
        return mViewPortHandler.contentLeft() + (x - mXAxis.mAxisMinimum) / range * mViewPortHandler.contentWidth();
    }

    public float getPixelY(float y) {
        // Every data set is mapped through the left axis, even one assigned to the right axis,
        // whereas the library maps each set through the axis it depends on.
        float range = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;
        if (range == 0f) return mViewPortHandler.contentBottom();
        return mViewPortHandler.contentBottom() - (y - mAxisLeft.mAxisMinimum) / range * mViewPortHandler.contentHeight();
    }

    // ---------------------------------------------------------------- drawing

    private float labelHeight(AxisBase axis) {
        mLabelPaint.setTextSize(axis.getTextSize());
        return Utils.getLineHeight(mLabelPaint);
    }

    private float labelWidth(AxisBase axis) {
        mLabelPaint.setTextSize(axis.getTextSize());
        return Utils.calcTextWidth(mLabelPaint, axis.getLongestLabel());
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    /** Fixes the content area from the room the labels and legend need. */
    protected void calculateOffsets() {
        // Starts from 8 dp on each side, while the library keeps at least its default minimum
        // offset of 15 dp, so the content area comes out slightly larger than in the library.
        float pad = Utils.convertDpToPixel(8f);
        float labelGap = Utils.convertDpToPixel(5f);
        float left = pad;
        float right = pad;
        float top = pad;
        float bottom = pad + getLegendHeight();
        if (showsLabels(mAxisLeft)) {
            left += labelWidth(mAxisLeft) + labelGap;
            top = Math.max(top, labelHeight(mAxisLeft) / 2f);
        }
        if (showsLabels(mAxisRight)) {
            right += labelWidth(mAxisRight) + labelGap;
            top = Math.max(top, labelHeight(mAxisRight) / 2f);
        }
        if (showsLabels(mXAxis)) {
            float h = labelHeight(mXAxis) + labelGap;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += h;
            } else {
                top += h;
            }
            // Half a label may stick out past the first and last positions.
            float half = labelWidth(mXAxis) / 2f + Utils.convertDpToPixel(3f);
            left = Math.max(left, half);
            right = Math.max(right, half);
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calcMinMax();
        calculateOffsets();
        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        drawGridLines(canvas);

        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        drawHighlights(canvas);
        canvas.restore();

        drawAxisLines(canvas);
        drawAxisLabels(canvas);
        if (mData.getEntryCount() < mMaxVisibleCount) {
            drawValues(canvas);
        }
    }

    private float[] labelPositions(AxisBase axis) {
        return axis.isCenterAxisLabelsEnabled() ? axis.mCenteredEntries : axis.mEntries;
    }

    private void drawGridLines(Canvas canvas) {
        float l = mViewPortHandler.contentLeft();
        float r = mViewPortHandler.contentRight();
        float t = mViewPortHandler.contentTop();
        float b = mViewPortHandler.contentBottom();
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mAxisPaint.setColor(mXAxis.getGridColor());
            mAxisPaint.setStrokeWidth(mXAxis.getGridLineWidth());
            for (float v : labelPositions(mXAxis)) {
                float x = getPixelX(v);
                if (x >= l - 0.5f && x <= r + 0.5f) {
                    canvas.drawLine(x, t, x, b, mAxisPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) continue;
            mAxisPaint.setColor(axis.getGridColor());
            mAxisPaint.setStrokeWidth(axis.getGridLineWidth());
            for (float v : labelPositions(axis)) {
                float y = getPixelY(v);
                if (y >= t - 0.5f && y <= b + 0.5f) {
                    canvas.drawLine(l, y, r, y, mAxisPaint);
                }
            }
        }
    }

    private void drawAxisLines(Canvas canvas) {
        float l = mViewPortHandler.contentLeft();
        float r = mViewPortHandler.contentRight();
        float t = mViewPortHandler.contentTop();
        float b = mViewPortHandler.contentBottom();
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(mXAxis.getAxisLineColor());
            mAxisPaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? b : t;
            canvas.drawLine(l, y, r, y, mAxisPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(mAxisLeft.getAxisLineColor());
            mAxisPaint.setStrokeWidth(mAxisLeft.getAxisLineWidth());
            canvas.drawLine(l, t, l, b, mAxisPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(mAxisRight.getAxisLineColor());
            mAxisPaint.setStrokeWidth(mAxisRight.getAxisLineWidth());
            canvas.drawLine(r, t, r, b, mAxisPaint);
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        float gap = Utils.convertDpToPixel(5f);
        float l = mViewPortHandler.contentLeft();
        float r = mViewPortHandler.contentRight();
        float t = mViewPortHandler.contentTop();
        float b = mViewPortHandler.contentBottom();
        if (showsLabels(mXAxis)) {
            mLabelPaint.setTextSize(mXAxis.getTextSize());
            mLabelPaint.setColor(mXAxis.getTextColor());
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
            float baseline = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? b + gap - fm.ascent : t - gap - fm.descent;
            float[] pos = labelPositions(mXAxis);
            for (int i = 0; i < pos.length; i++) {
                float x = getPixelX(pos[i]);
                if (x < l - 1f || x > r + 1f) continue;
                String label = mXAxis.getFormattedLabel(i);
                if (label.length() > 0) {
                    canvas.drawText(label, x, baseline, mLabelPaint);
                }
            }
        }
        drawYLabels(canvas, mAxisLeft, l - gap, Paint.Align.RIGHT);
        drawYLabels(canvas, mAxisRight, r + gap, Paint.Align.LEFT);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!showsLabels(axis)) return;
        mLabelPaint.setTextSize(axis.getTextSize());
        mLabelPaint.setColor(axis.getTextColor());
        mLabelPaint.setTextAlign(align);
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        float centerOffset = -(fm.ascent + fm.descent) / 2f;
        float[] pos = labelPositions(axis);
        int last = pos.length - 1;
        for (int i = 0; i < pos.length; i++) {
            if (i == last && !axis.isDrawTopYLabelEntryEnabled()) continue;
            float y = getPixelY(pos[i]);
            if (y < mViewPortHandler.contentTop() - 1f || y > mViewPortHandler.contentBottom() + 1f) continue;
            String label = axis.getFormattedLabel(i);
            if (label.length() > 0) {
                canvas.drawText(label, x, y + centerOffset, mLabelPaint);
            }
        }
    }

    /** Draws the data sets; the canvas is clipped to the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value labels of the data sets that have them enabled. */
    protected abstract void drawValues(Canvas canvas);

    /** Draws the highlighted values; the canvas is clipped to the content area. */
    protected abstract void drawHighlights(Canvas canvas);

    /** Text for a plain value: the set's formatter, else the value with as many decimals as the data needs. */
    protected String formatValue(DataSet<? extends Entry> set, float value, Entry e, int dataSetIndex) {
        IValueFormatter f = set.getValueFormatter();
        if (f != null) {
            return f.getFormattedValue(value, e, dataSetIndex, mViewPortHandler);
        }
        return defaultFormat().format(value);
    }

    protected DecimalFormat defaultFormat() {
        float reference = Math.max(Math.abs(mData.getYMin()), Math.abs(mData.getYMax()));
        int decimals = reference < 2f ? 2 : reference < 10f ? 1 : 0;
        return Utils.decimalFormat(decimals);
    }

    /** Nearest point (in pixels) to the touch, within the highlight distance. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Compares every entry by straight-line pixel distance, while the library first narrows to
        // the entries at the x value closest to the touch and only then compares pixel distances,
        // so a nearer point at another x can win here.
        Highlight best = null;
        float bestDist = mMaxHighlightDistance;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = getPixelX(e.getX()) - x;
                float dy = getPixelY(e.getY()) - y;
                float dist = (float) Math.hypot(dx, dy);
                if (dist <= bestDist) {
                    bestDist = dist;
                    best = new Highlight(e.getX(), e.getY(), s, i, -1);
                }
            }
        }
        return best;
    }

    /** Crosshair lines through each highlighted point (line and scatter charts). */
    protected void drawPointHighlights(Canvas canvas) {
        if (mIndicesToHighlight == null) return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = getEntryForHighlight(h);
            if (e == null) continue;
            float x = getPixelX(e.getX());
            float y = getPixelY(e.getY());
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
        }
    }
}
