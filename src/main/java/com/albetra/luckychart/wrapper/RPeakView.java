/*
 * Measures itself as one line of 12sp text across the full offered width and keeps a vertically
 * centred text baseline. It also holds a bound chart view and a callback with hooks before and
 * after drawing.
 */
package com.albetra.luckychart.wrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.albetra.luckychart.charts.ECGChartView;
import com.albetra.luckychart.utils.ChartUtils;

@Deprecated
public class RPeakView extends View {
    private Paint typePaint;
    private int baseLine;
    private ECGChartView chartView;
    private InvalidateCallback invalidateCallback;

    public RPeakView(Context context) {
        this(context, null);
    }

    public RPeakView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RPeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RPeakView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        typePaint = new Paint();
        typePaint.setAntiAlias(true);
        typePaint.setTextSize(ChartUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12));
        typePaint.setStrokeWidth(ChartUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6));
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Paint.FontMetrics fontMetrics = typePaint.getFontMetrics();
        // The height is descent minus ascent, rounded up so the glyphs are never clipped.
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // The width is taken from the spec size whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), textHeight);
        // This centres the text in the line. Example: height 32, top -30 and bottom 8 give
        // (32-8+30)/2 = 27.
        baseLine = (int) ((textHeight - fontMetrics.bottom - fontMetrics.top) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public void onChartRender() {
        postInvalidate();
    }

    public void bindChartView(ECGChartView chartView) {
        this.chartView = chartView;
    }

    public void setInvalidateCallback(InvalidateCallback callback) {
        this.invalidateCallback = callback;
    }

    /**
     * These are hooks for a listener to run around this view's drawing.
     */
    public interface InvalidateCallback {
        void onPreDraw();

        void onPostDraw();
    }
}
