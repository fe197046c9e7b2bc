/*
 * Base for renderers that draw chart values. It prepares a shared anti-aliased, round-capped
 * stroke paint and keeps one reusable SelectedValue for touch selection, and subclasses must
 * supply onDataDraw and onUnclippedDraw. The dummy constructor skips the paint setup and leaves
 * mDensity at 0.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obdero.custom.chart.model.AbsValueContainer;
import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.inters.IChart;

public abstract class AbstractChartDataRenderer extends AbstractRenderer {
    protected static final int DEFAULT_LINE_STROKE_WIDTH_DP = 1;
    protected Paint linePaint = new Paint();
    protected SelectedValue selectedValue = new SelectedValue();

    public AbstractChartDataRenderer(Context context, IChart chart) {
        super(context, chart);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(
                ChartUtils.dp2px(mDensity, DEFAULT_LINE_STROKE_WIDTH_DP));
    }

    public AbstractChartDataRenderer(boolean dummy) {
        super(dummy);
    }


    /**
     * Overwrites the width, color, path effect and shader of the shared linePaint, so it must run
     * before each container is drawn, or the previous container's settings carry over.
     */
    protected void prepareLinePaint(final AbsValueContainer line) {
        linePaint.setStrokeWidth(ChartUtils.dp2px(mDensity, line.getStrokeWidth()));
        linePaint.setColor(line.getStrokeColor());
        linePaint.setPathEffect(line.getPathEffect());
        linePaint.setShader(line.getShader());
    }

    /**
     * False for a null container, or for one whose values array is null or empty.
     */
    protected boolean canDraw(AbsValueContainer line) {
        if (line == null) {
            return false;
        }

        Object[] values = line.getValues();
        if (null == values || values.length == 0) {
            return false;
        }
        return true;
    }

    public void eraseSelectedValueTrace() {
        selectedValue.clear();
    }

    /**
     * The default reports no selection by returning null; ColumnChartDataRenderer overrides it to
     * return the shared selectedValue.
     */
    public SelectedValue checkTouch(float touchX, float touchY) {
        return null;
    }

    public abstract void onDataDraw(Canvas canvas);

    public abstract void onUnclippedDraw(Canvas canvas);
}
