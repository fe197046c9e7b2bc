/*
 * Draws each ECG lead's name down the left edge, one per stacked strip. It takes strip height,
 * spacing, cell sizes and names from a chart view given through bindChartView, and draws nothing
 * until one is bound. onChartRender posts a redraw, so it can be called from a non-UI thread after
 * the data changes.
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
import com.albetra.luckychart.computator.ChartComputator;
import com.albetra.luckychart.strategy.ecgrender.ECGRenderStrategy;
import com.albetra.luckychart.utils.ChartUtils;

public class LeadIndexNameView extends View {
    private Paint typePaint;
    private ECGChartView chartView;

    public LeadIndexNameView(Context context) {
        this(context, null);
    }

    public LeadIndexNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeadIndexNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LeadIndexNameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        typePaint = new Paint();
        typePaint.setAntiAlias(true);
        typePaint.setColor(Color.BLACK);
        typePaint.setTextSize(ChartUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12));
        typePaint.setStrokeWidth(ChartUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4));
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no chart bound, no geometry is available, so only a transparent fill is done.
        if (chartView == null){
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        ECGRenderStrategy strategy = chartView.getECGRenderStrategy();
        ChartComputator computator = chartView.getChartComputator();
        float h = computator.getSingleEcgChartHeight();//根据chartview绘制范围

        // The padding is the x position of every name, 5sp from the left edge.
        float padding = ChartUtils.applyDimension(chartView.getContexter(), TypedValue.COMPLEX_UNIT_SP, 5);
        float chartSpace = strategy.getEcgPortSpace();
        int chartCount = strategy.getEcgLineCount();
        // 在左边绘制每一个LeadIndex的名称
        canvas.save();
        for (int index = 0; index < chartCount; index++) {
            // Each strip starts index times (spacing plus strip height) down. The baseline then
            // sits one cell above the strip's grid bottom. Example: spacing 10, height 200, 10
            // cells of 20 and index 1 give 10+200+200-20 = 390.
            float y = chartSpace * index + h * index + strategy.getYCellCounts() * strategy.getCellWidth() - strategy.getCellWidth();
            canvas.drawText(strategy.getLeadIndexName(index), padding, y, typePaint);
        }
        canvas.restore();
    }

    /**
     * 数据更新后，执行重绘
     */
    public void onChartRender() {
        postInvalidate();
    }

    public void bindChartView(ECGChartView chartView) {
        this.chartView = chartView;
    }

}
