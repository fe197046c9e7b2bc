// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): BarChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/**
 * Vertical bars centred on their x value, {@code BarData.getBarWidth()} x units wide. A stacked
 * entry is drawn as segments on top of each other, coloured by segment index. Value labels go
 * above the bar top (or just inside it); for stacked bars the formatter is asked once per
 * segment.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mHighlightFullBarEnabled = false;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mBarHighlightPaint.setStyle(Paint.Style.FILL);
        // Highlights are always black at alpha 120 in this stub, whereas the library takes the
        // colour and alpha from each data set's highlight settings.
        mBarHighlightPaint.setColor(Color.BLACK);
        mBarHighlightPaint.setAlpha(120);
    }

    /** Draws a full-height background bar (the data set's shadow colour) behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Value labels above the bars (true) or just inside their top (false). */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** A highlighted stacked bar is highlighted whole (true) or only the touched segment (false). */
    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    @Override
    protected float getXRangePadding() {
        // Always pads the x range by half a bar, which the library does only when its fit-bars
        // option is on; otherwise the library's x range ends at the first and last bar centres, so
        // the outer bars are half cut off there.
        return mData == null ? 0f : mData.getBarWidth() / 2f;
    }

    private void barBounds(BarEntry e, float from, float to) {
        float half = mData.getBarWidth() / 2f;
        float top = getPixelY(Math.max(from, to));
        float bottom = getPixelY(Math.min(from, to));
        mRect.set(getPixelX(e.getX() - half), top, getPixelX(e.getX() + half), bottom);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (mDrawBarShadow) {
                    float half = mData.getBarWidth() / 2f;
                    mShadowPaint.setColor(set.getBarShadowColor());
                    canvas.drawRect(getPixelX(e.getX() - half), mViewPortHandler.contentTop(),
                            getPixelX(e.getX() + half), mViewPortHandler.contentBottom(), mShadowPaint);
                }
                float[] vals = e.getYVals();
                if (vals == null) {
                    barBounds(e, 0f, e.getY());
                    mBarPaint.setColor(set.getColor(i));
                    canvas.drawRect(mRect, mBarPaint);
                } else {
                    float pos = 0f;
                    float neg = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        float v = vals[k];
                        if (v >= 0) {
                            barBounds(e, pos, pos + v);
                            pos += v;
                        } else {
                            barBounds(e, neg, neg + v);
                            neg += v;
                        }
                        mBarPaint.setColor(set.getColor(k));
                        canvas.drawRect(mRect, mBarPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        float offset = Utils.convertDpToPixel(4.5f);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled()) continue;
            mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            float textHeight = Utils.calcTextHeight(mValuePaint, "8");
            IValueFormatter f = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x = getPixelX(e.getX());
                float[] vals = e.getYVals();
                if (vals == null || f == null) {
                    String text = formatValue(set, e.getY(), e, s);
                    drawBarValue(canvas, text, x, e.getY(), offset, textHeight, set.getValueTextColor());
                } else {
                    float pos = 0f;
                    float neg = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        float v = vals[k];
                        float top;
                        if (v >= 0) {
                            pos += v;
                            top = pos;
                        } else {
                            neg += v;
                            top = neg;
                        }
                        String text = f.getFormattedValue(v, e, s, k, mViewPortHandler);
                        drawBarValue(canvas, text, x, top, offset, textHeight, set.getValueTextColor());
                    }
                }
            }
        }
    }

    private void drawBarValue(Canvas canvas, String text, float x, float value, float offset, float textHeight, int color) {
        if (text == null || text.length() == 0) return;
        float y = getPixelY(value);
        boolean negative = value < 0;
        float baseline;
        if (mDrawValueAboveBar) {
            baseline = negative ? y + offset + textHeight : y - offset;
        } else {
            baseline = negative ? y - offset : y + offset + textHeight;
        }
        mValuePaint.setColor(color);
        canvas.drawText(text, x, baseline, mValuePaint);
    }

    @Override
    protected void drawHighlights(Canvas canvas) {
        if (mIndicesToHighlight == null) return;
        for (Highlight h : mIndicesToHighlight) {
            BarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || h.getEntryIndex() < 0 || h.getEntryIndex() >= set.getEntryCount()) continue;
            BarEntry e = set.getEntryForIndex(h.getEntryIndex());
            float[] vals = e.getYVals();
            if (vals == null || mHighlightFullBarEnabled || h.getStackIndex() < 0 || h.getStackIndex() >= vals.length) {
                barBounds(e, e.getNegativeSum(), e.getPositiveSum());
            } else {
                float from = 0f;
                float v = vals[h.getStackIndex()];
                for (int k = 0; k < h.getStackIndex(); k++) {
                    if ((vals[k] >= 0) == (v >= 0)) from += vals[k];
                }
                barBounds(e, from, from + v);
            }
            canvas.drawRect(mRect, mBarHighlightPaint);
        }
    }

    /** The bar under the touch x (and, for stacks, the segment under the touch y). */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float half = mData.getBarWidth() / 2f;
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = getPixelX(e.getX() - half);
                float right = getPixelX(e.getX() + half);
                float dist = x < left ? left - x : x > right ? x - right : 0f;
                if (dist > mMaxHighlightDistance || dist >= bestDist) continue;
                bestDist = dist;
                int stack = -1;
                float[] vals = e.getYVals();
                if (vals != null) {
                    float pos = 0f;
                    float neg = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        float from = vals[k] >= 0 ? pos : neg;
                        float to = from + vals[k];
                        if (vals[k] >= 0) pos = to; else neg = to;
                        float top = getPixelY(Math.max(from, to));
                        float bottom = getPixelY(Math.min(from, to));
                        if (y >= top && y <= bottom) {
                            stack = k;
                        }
                    }
                }
                best = new Highlight(e.getX(), e.getY(), s, i, stack);
            }
        }
        return best;
    }
}
