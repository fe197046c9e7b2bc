/*
 * Contract for an object that owns up to four coordinate axes, one per side, each read and
 * replaced through its own getter and setter.
 */
package com.obdero.custom.chart.model;

/**
 * 图表拥有的坐标轴对象
 *
 */
public interface ChartAxis {
    CoordinateAxis getLeftAxis();

    void setLeftAxis(CoordinateAxis leftAxis);

    CoordinateAxis getTopAxis();

    void setTopAxis(CoordinateAxis topAxis);

    CoordinateAxis getRightAxis();

    void setRightAxis(CoordinateAxis rightAxis);

    CoordinateAxis getBottomAxis();

    void setBottomAxis(CoordinateAxis bottomAxis);


}
