/*
 * Declares what a chart view offers on top of IChartDataProvider: reporting a touched
 * SelectedValue, setting the current Coordinateport, switching interactivity and scrolling on or
 * off, and getting the ChartComputator and a replaceable data computator.
 */
package com.obdero.custom.chart.view.inters;

import com.obdero.custom.chart.computator.AbsVisiblePortComputator;
import com.obdero.custom.chart.computator.ChartComputator;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.provider.ChartData;
import com.obdero.custom.chart.provider.IChartDataProvider;

/**
 * DataComputator is bound to AbsVisiblePortComputator, so the setter and the getter share one
 * concrete type.
 */
public interface IChart<
        Data extends ChartData,
        DataComputator extends AbsVisiblePortComputator
        >
        extends IChartDataProvider<Data> {
    void callTouchedValueCallback(SelectedValue touchValue);

    void setCurrentCoorport(Coordinateport coorport);

    void setInteractive(boolean interactive);

    boolean isInteractive();

    void setScrollEnabled(boolean scrollEnabled);

    boolean isScrollEnabled();

    void setDataComputator(DataComputator dataComputator);

    DataComputator getDataComputator();

    ChartComputator getChartComputator();
}
