/*
 * Base for renderers that draw chart axes in two passes, drawInBackground and drawInForeground;
 * the boolean constructor builds an inert dummy.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;

import com.obdero.custom.chart.view.inters.IChart;

public abstract class AbstractChartAxesRenderer extends AbstractRenderer {
    public AbstractChartAxesRenderer(Context context, IChart chart) {
        super(context, chart);
    }

    public AbstractChartAxesRenderer(boolean dummy) {
        super(dummy);
    }

    public abstract void drawInBackground(Canvas canvas);

    public abstract void drawInForeground(Canvas canvas);
}
