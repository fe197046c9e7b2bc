/*
 * Chart data holding a list of Line containers; update and finish are passed to each line in list
 * order, and each line passes them on to its points.
 */
package com.obdero.custom.chart.model;

import java.util.List;

public class LineChartData extends AbsChartData<Line> implements IValueChanged {

    public LineChartData() {
        super();
    }

    public LineChartData(List<Line> lines) {
        super(lines);
    }

    @Override
    public void update(float scale) {
        for (Line line : this.valueContainers) {
            line.update(scale);
        }
    }

    @Override
    public void finish() {
        for (Line line : this.valueContainers) {
            line.finish();
        }
    }
}
