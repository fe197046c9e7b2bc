/*
 * Concrete AbsChartData for ECG series that adds nothing and only exposes the two base
 * constructors.
 */
package com.obdero.custom.chart.model;

import java.util.List;

public class EcgChartData<Container extends AbsValueContainer> extends AbsChartData<Container> {
    public EcgChartData() {
    }

    public EcgChartData(List<Container> ecgLines) {
        super(ecgLines);
    }
}
