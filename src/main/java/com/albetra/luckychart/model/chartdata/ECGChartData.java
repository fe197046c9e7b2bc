/*
 * Wraps one ECG point container behind a static factory. The field holds the caller's container
 * itself, so changes made to that container appear here; setDataContainer swaps it, and null is
 * stored as given.
 */
package com.albetra.luckychart.model.chartdata;

import com.albetra.luckychart.model.container.ECGPointContainer;

/**
 * Chart data of the ECG chart: one point container.
 */
public class ECGChartData {
    private ECGPointContainer dataContainer;

    private ECGChartData(ECGPointContainer container) {
        this.dataContainer = container;
    }

    public static ECGChartData create(ECGPointContainer container) {
        return new ECGChartData(container);
    }

    public ECGPointContainer getDataContainer() {
        return dataContainer;
    }

    public void setDataContainer(ECGPointContainer dataContainer) {
        this.dataContainer = dataContainer;
    }
}
