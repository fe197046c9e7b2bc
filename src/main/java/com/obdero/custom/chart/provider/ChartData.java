/*
 * Contract for a chart data set that is also a ChartAxis: it holds an ordered list of value
 * containers and a content background color, and can be cleared.
 */
package com.obdero.custom.chart.provider;

import com.obdero.custom.chart.model.ChartAxis;

import java.util.List;

public interface ChartData<ValueContainer> extends ChartAxis {

    List<ValueContainer> getValueContainers();

    void setValueContainers(ValueContainer... values);

    void addValueContainers(ValueContainer... values);

    void addValueContainer(ValueContainer value);

    void setValueContainer(ValueContainer value);

    int getContentBgColor();

    void  setContentBgColor(int color);

    void  clear();
}
