/*
 * Shared base for chart renderers. It caches the chart, its ChartComputator and the display
 * densities, and keeps an optional off-screen bitmap, sized to the chart, with softwareCanvas
 * bound to it. Subclasses such as ColumnChartDataRenderer draw into softwareCanvas when
 * softwareBitmap exists and then copy the bitmap out. A renderer built with the dummy constructor
 * ignores both size changes and resets.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.obdero.custom.chart.computator.ChartComputator;
import com.obdero.custom.chart.view.inters.IChart;

public abstract class AbstractRenderer implements IRenderer {
    protected IChart mChart;
    protected Bitmap softwareBitmap;
    protected ChartComputator mComputator;
    protected float mDensity;
    protected float mScaledDensity;
    protected boolean render = true;
    protected Canvas softwareCanvas = new Canvas();

    private boolean dummy = false;

    public AbstractRenderer(Context context, IChart chart) {
        mChart = chart;
        mComputator = chart.getChartComputator();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensity = dm.density;
        mScaledDensity = dm.scaledDensity;
    }

    public AbstractRenderer(boolean dummy) {
        this.dummy = dummy;
    }

    @Override
    public void onChartSizeChanged() {
        if (dummy) {
            return;
        }

        if (mComputator.getChartWidth() <= 0 || mComputator.getChartHeight() <= 0) {
            return;
        }

        if (null != softwareBitmap && !softwareBitmap.isRecycled() && render) {
            softwareBitmap.recycle();
            softwareBitmap = null;
        }

        if (null == softwareBitmap || softwareBitmap.isRecycled()) {
            softwareBitmap = Bitmap.createBitmap(mComputator.getChartWidth(),
                    mComputator.getChartHeight(), Bitmap.Config.ARGB_8888);
            softwareCanvas.setBitmap(softwareBitmap);
        }
    }

    @Override
    public void resetRenderer() {
        if (dummy) {
            return;
        }
        mComputator = mChart.getChartComputator();
    }

    @Override
    public void reRender(boolean render) {
        this.render = render;
    }
}
