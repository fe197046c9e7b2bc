// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): Chart, the base of all chart views.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its {@link ChartData} on a canvas. Without data (or with no entries) it shows
 * the no-data text. A tap selects the value under the finger (if touch and tap highlighting are
 * on), draws it highlighted and tells the selection listener; tapping it again clears it.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {

    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    protected String mNoDataText = "No chart data available.";
    protected int mNoDataTextColor = Color.rgb(247, 189, 51);

    protected boolean mTouchEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    /** px */
    protected float mMaxHighlightDistance;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;

    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mDownX;
    private float mDownY;
    private boolean mTapCandidate;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mMaxHighlightDistance = Utils.convertDpToPixel(500f);
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mHighlightPaint.setColor(Color.rgb(255, 187, 115));
    }

    /** Shows new data (null shows the no-data text) and clears any highlight. */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Recomputes ranges and axes after the data changed. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.calcMinMax();
        }
        if (!isEmpty()) {
            calcMinMax();
        }
    }

    /** Lets subclasses recompute their axes from {@link #mData}; called only with entries. */
    protected abstract void calcMinMax();

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Whether the chart may be dragged; this chart has no scrolled view port, so it only records it. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** Largest distance (dp) between a tap and a value for the tap to select it. */
    public void setMaxHighlightDistance(float distDp) {
        mMaxHighlightDistance = Utils.convertDpToPixel(distDp);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /** Highlights the given values; null or empty clears all highlights. The listener is not told. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    /** Whether a highlight exists for entry {@code entryIndex} of data set {@code dataSetIndex}. */
    protected Highlight findHighlight(int dataSetIndex, int entryIndex) {
        if (mIndicesToHighlight == null) return null;
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && h.getDataSetIndex() == dataSetIndex && h.getEntryIndex() == entryIndex) {
                return h;
            }
        }
        return null;
    }

    /** The value at a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The entry a highlight refers to, or null. */
    protected Entry getEntryForHighlight(Highlight h) {
        if (mData == null || h == null) return null;
        DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null || h.getEntryIndex() < 0 || h.getEntryIndex() >= set.getEntryCount()) return null;
        return set.getEntryForIndex(h.getEntryIndex());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) {
            return false;
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTapCandidate = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
                    mTapCandidate = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mTapCandidate) {
                    performClick();
                    if (mHighlightPerTapEnabled) {
                        onTap(event.getX(), event.getY());
                    }
                }
                mTapCandidate = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        Highlight current = mIndicesToHighlight != null && mIndicesToHighlight.length == 1 ? mIndicesToHighlight[0] : null;
        if (h == null || h.equalTo(current)) {
            mIndicesToHighlight = null;
            invalidate();
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }
        mIndicesToHighlight = new Highlight[]{h};
        invalidate();
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(getEntryForHighlight(h), h);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A chart has no child views.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        if (isEmpty()) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mInfoPaint.setColor(mNoDataTextColor);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        drawChart(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    /** Draws the data, axes and highlights; called only with data. */
    protected abstract void drawChart(Canvas canvas);

    /** Room (px) the legend takes under the chart, 0 when disabled. */
    protected float getLegendHeight() {
        if (!mLegend.isEnabled() || isEmpty()) return 0f;
        mLegendPaint.setTextSize(mLegend.getTextSize());
        return Utils.getLineHeight(mLegendPaint) + Utils.convertDpToPixel(6f);
    }

    /** Fills the legend's labels and colours: by default one per data set, with its first colour. */
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            labels.add(set.getLabel() == null ? "" : set.getLabel());
            colors.add(set.getColor());
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegendEntries(labels, colors);
        mLegendPaint.setTextSize(mLegend.getTextSize());
        mLegendPaint.setTextAlign(Paint.Align.LEFT);
        float form = Utils.convertDpToPixel(mLegend.getFormSize());
        float gap = Utils.convertDpToPixel(5f);
        float lineHeight = Utils.getLineHeight(mLegendPaint);
        float baseline = getHeight() - Utils.convertDpToPixel(3f) - mLegendPaint.getFontMetrics().descent;
        float centerY = baseline - lineHeight / 2f + mLegendPaint.getFontMetrics().descent;
        float x = Utils.convertDpToPixel(5f);
        for (int i = 0; i < labels.size(); i++) {
            mLegendPaint.setStyle(Paint.Style.FILL);
            mLegendPaint.setColor(colors.get(i));
            canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, mLegendPaint);
            x += form + gap / 2f;
            mLegendPaint.setColor(mLegend.getTextColor());
            canvas.drawText(labels.get(i), x, baseline, mLegendPaint);
            x += Utils.calcTextWidth(mLegendPaint, labels.get(i)) + gap * 2f;
        }
    }

    private void drawDescription(Canvas canvas) {
        String text = mDescription.getText();
        if (!mDescription.isEnabled() || text == null || text.length() == 0) return;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(mDescription.getTextSize());
        p.setColor(mDescription.getTextColor());
        p.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - Utils.convertDpToPixel(5f),
                getHeight() - Utils.convertDpToPixel(5f) - getLegendHeight(), p);
    }

    /** Draws a value label centred at x with its baseline at y. */
    protected void drawValueText(Canvas canvas, String text, float x, float y, int color, float textSizeDp) {
        if (text == null || text.length() == 0) return;
        mValuePaint.setColor(color);
        mValuePaint.setTextSize(Utils.convertDpToPixel(textSizeDp));
        canvas.drawText(text, x, y, mValuePaint);
    }
}
