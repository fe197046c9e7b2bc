package com.obdero.custom.chart.renderer;

/**
 * Callbacks a chart gives its renderer on data or size change, reset and redraw.
 */
public interface IRenderer {

    /**
     * Called when the chart data model changes.
     */
    void onChartDataChanged();

    /**
     * Called when the chart size changes.
     */
    void onChartSizeChanged();

    /**
     * Resets the current renderer to its initial state.
     */
    void resetRenderer();
    
    /**
     * 重新渲染
     */
    void reRender(boolean isChartDataChanged);

}
