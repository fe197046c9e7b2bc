// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): PieChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Slices whose angles are proportional to their values, drawn clockwise from the rotation angle
 * (degrees, 0 = 3 o'clock). The hole in the middle, entry labels and value labels (as percent
 * of the total when percent values are on) can each be switched off. A highlighted slice is
 * drawn moved out by the data set's selection shift.
 */
public class PieChart extends Chart<PieData> {

    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mDrawHole = true;
    private boolean mDrawEntryLabels = true;
    private boolean mUsePercentValues = false;
    /** Percent of the radius. */
    private final float mHoleRadiusPercent = 50f;
    /**
     * This stub fixes the hole at 50 and the translucent ring at 55 percent of the radius. The
     * library uses these as defaults but lets them be changed.
     */
    private final float mTransparentCircleRadiusPercent = 55f;

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEntryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBox = new RectF();
    private float mRadius;
    private float mCenterX;
    private float mCenterY;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSlicePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setColor(Color.WHITE);
        mEntryLabelPaint.setColor(Color.WHITE);
        mEntryLabelPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelPaint.setTextSize(Utils.convertDpToPixel(13f));
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** Whether dragging may rotate the pie; this chart does not rotate on touch either way. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /** Value labels show each slice's percent of the total instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    @Override
    protected void calcMinMax() {
        // A pie has no axes; the slice angles are computed while drawing.
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            labels.add(label == null ? "" : label);
            colors.add(set.getColor(i));
        }
    }

    private float[] sliceAngles(PieDataSet set) {
        float total = set.getYValueSum();
        float[] angles = new float[set.getEntryCount()];
        for (int i = 0; i < angles.length; i++) {
            angles[i] = total <= 0f ? 0f : Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
        }
        return angles;
    }

    private void computeCircle(PieDataSet set) {
        float pad = Utils.convertDpToPixel(5f);
        float shift = Utils.convertDpToPixel(set.getSelectionShift());
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(pad, pad, pad, pad + getLegendHeight());
        mCenterX = mViewPortHandler.getContentRect().centerX();
        mCenterY = mViewPortHandler.getContentRect().centerY();
        mRadius = Math.max(0f, Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f - shift);
        mCircleBox.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        computeCircle(set);
        float[] angles = sliceAngles(set);
        float shift = Utils.convertDpToPixel(set.getSelectionShift());
        float start = mRotationAngle;
        for (int i = 0; i < angles.length; i++) {
            if (angles[i] > 0f) {
                mSlicePaint.setColor(set.getColor(i));
                RectF box = mCircleBox;
                if (findHighlight(0, i) != null && shift > 0f) {
                    double mid = Math.toRadians(start + angles[i] / 2f);
                    float dx = (float) Math.cos(mid) * shift;
                    float dy = (float) Math.sin(mid) * shift;
                    box = new RectF(mCircleBox.left + dx, mCircleBox.top + dy, mCircleBox.right + dx, mCircleBox.bottom + dy);
                }
                if (angles[i] >= 360f) {
                    canvas.drawOval(box, mSlicePaint);
                } else {
                    canvas.drawArc(box, start, angles[i], true, mSlicePaint);
                }
            }
            start += angles[i];
        }
        if (mDrawHole) {
            // The hole is always white here. The library lets its colour be set and uses white
            // only as the default.
            mHolePaint.setColor(Color.WHITE);
            mHolePaint.setAlpha(100);
            canvas.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadiusPercent / 100f, mHolePaint);
            mHolePaint.setAlpha(255);
            canvas.drawCircle(mCenterX, mCenterY, mRadius * mHoleRadiusPercent / 100f, mHolePaint);
        }
        drawLabels(canvas, set, angles);
    }

    private void drawLabels(Canvas canvas, PieDataSet set, float[] angles) {
        boolean values = set.isDrawValuesEnabled();
        if (!values && !mDrawEntryLabels) return;
        float total = set.getYValueSum();
        float labelRadius = mDrawHole
                ? mRadius * (1f + mHoleRadiusPercent / 100f) / 2f
                : mRadius * 0.7f;
        mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        float lineHeight = Utils.getLineHeight(mValuePaint);
        IValueFormatter f = set.getValueFormatter();
        DecimalFormat defaultFormat = Utils.decimalFormat(1);
        float start = mRotationAngle;
        for (int i = 0; i < angles.length; i++) {
            if (angles[i] <= 0f) {
                continue;
            }
            PieEntry e = set.getEntryForIndex(i);
            double mid = Math.toRadians(start + angles[i] / 2f);
            float x = mCenterX + (float) Math.cos(mid) * labelRadius;
            float y = mCenterY + (float) Math.sin(mid) * labelRadius;
            float shown = mUsePercentValues && total > 0f ? Math.abs(e.getValue()) / total * 100f : e.getValue();
            String label = mDrawEntryLabels ? e.getLabel() : null;
            if (values) {
                String text = f != null
                        ? f.getFormattedValue(shown, e, 0, mViewPortHandler)
                        : defaultFormat.format(shown) + (mUsePercentValues ? " %" : "");
                drawValueText(canvas, text, x, y, set.getValueTextColor(), set.getValueTextSize());
                y += lineHeight;
            }
            if (label != null && label.length() > 0) {
                canvas.drawText(label, x, y, mEntryLabelPaint);
            }
            start += angles[i];
        }
    }

    /** The slice under the touch, if the touch is inside the pie. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData.getDataSet();
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        if (Math.hypot(dx, dy) > mRadius) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float rel = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        float[] angles = sliceAngles(set);
        float acc = 0f;
        for (int i = 0; i < angles.length; i++) {
            acc += angles[i];
            if (angles[i] > 0f && rel <= acc) {
                return new Highlight(i, set.getEntryForIndex(i).getValue(), 0, i, -1);
            }
        }
        return null;
    }
}
