/*
 * Accessor contract for the two renderers a chart uses: a data renderer that draws the values and
 * an axes renderer that draws the axes.
 */
package com.obdero.custom.chart.provider;

import com.obdero.custom.chart.renderer.AbstractChartAxesRenderer;
import com.obdero.custom.chart.renderer.AbstractChartDataRenderer;

public interface IChartRenderProvider {

    void setChartDataRenderer(AbstractChartDataRenderer renderer);

    void setChartAxesRenderer(AbstractChartAxesRenderer renderer);

    AbstractChartDataRenderer getChartDataRenderer();

    AbstractChartAxesRenderer getChartAxesRenderer();
}
