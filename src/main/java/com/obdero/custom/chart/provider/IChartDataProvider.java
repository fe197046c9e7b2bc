/*
 * Provider contract that owns one axis-typed chart data object plus the renderers it inherits.
 */
package com.obdero.custom.chart.provider;

import com.obdero.custom.chart.model.ChartAxis;

public interface IChartDataProvider<ChartData extends ChartAxis> extends IChartRenderProvider {

    ChartData getChartData();

    void setChartData(ChartData chartData);

    void clearData();
}
