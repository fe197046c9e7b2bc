/*
 * Groups what a scatter chart draws: the points container and the left and bottom axes. Each part
 * is set separately after create, and any part left unset stays null, so readers must check each
 * getter's result before use.
 */
package com.albetra.luckychart.model.chartdata;

import com.albetra.luckychart.model.ChartAxis;
import com.albetra.luckychart.model.container.PointContainer;

/**
 * Chart data of the scatter chart: the points and the left and bottom axes (either may be null).
 */
public class ScatterChartData {
    private ChartAxis leftAxis;
    private ChartAxis bottomAxis;
    private PointContainer dataContainer;

    /**
     * Private, so instances come only from create, which starts with both axes and the container
     * null.
     */
    private ScatterChartData() {
    }

    public static ScatterChartData create() {
        return new ScatterChartData();
    }

    public ChartAxis getLeftAxis() {
        return leftAxis;
    }

    public void setLeftAxis(ChartAxis leftAxis) {
        this.leftAxis = leftAxis;
    }

    public ChartAxis getBottomAxis() {
        return bottomAxis;
    }

    public void setBottomAxis(ChartAxis bottomAxis) {
        this.bottomAxis = bottomAxis;
    }

    public PointContainer getDataContainer() {
        return dataContainer;
    }

    public void setDataContainer(PointContainer dataContainer) {
        this.dataContainer = dataContainer;
    }
}
