/*
 * Holds chart data as a synchronized list of value containers, an optional CoordinateAxis for each
 * side, and a content background color that starts as white. Every list method first calls
 * checkContainerNull, which recreates the list if the protected field was set to null. The add
 * methods append, setValueContainer and setValueContainers replace the whole contents, and clear
 * empties each container before emptying the list.
 */
package com.obdero.custom.chart.model;

import android.graphics.Color;

import com.obdero.custom.chart.provider.ChartData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbsChartData<Container extends AbsValueContainer> implements ChartData<Container> {
    /**
     * Wrapped by Collections.synchronizedList, so each single call such as add or clear takes the
     * list's lock.
     */
    protected List<Container> valueContainers = Collections.synchronizedList(new ArrayList<Container>());
    private CoordinateAxis leftAxis;
    private CoordinateAxis topAxis;
    private CoordinateAxis rightAxis;
    private CoordinateAxis bottomAxis;
    private int contentBgColor=Color.WHITE;//默认白色

    public AbsChartData() {
    }

    /**
     * Field initializers have already run, so checkContainerNull finds a list here; a null lines
     * argument makes addAll throw NullPointerException.
     */
    public AbsChartData(List<Container> lines) {
        checkContainerNull();
        valueContainers.addAll(lines);
    }


    public void addValueContainer(Container container) {
        checkContainerNull();
        valueContainers.add(container);
    }

    public void addValueContainers(Container... containers) {
        checkContainerNull();
        Collections.addAll(valueContainers, containers);
    }

    /**
     * Replaces all existing containers with this one alone; a null argument is kept as a null
     * element.
     */
    public void setValueContainer(Container lines) {
        checkContainerNull();
        valueContainers.clear();
        valueContainers.add(lines);
    }

    @Override
    public void setValueContainers(Container... containers) {
        checkContainerNull();
        valueContainers.clear();
        Collections.addAll(valueContainers, containers);

    }

    /**
     * Returns the live list, not a copy, so changes made by callers act on this data directly.
     */
    public List<Container> getValueContainers() {
        checkContainerNull();
        return valueContainers;
    }

    public CoordinateAxis getLeftAxis() {
        return leftAxis;
    }

    public void setLeftAxis(CoordinateAxis left) {
        this.leftAxis = left;
    }

    public CoordinateAxis getTopAxis() {
        return topAxis;
    }

    public void setTopAxis(CoordinateAxis top) {
        this.topAxis = top;
    }

    public CoordinateAxis getRightAxis() {
        return rightAxis;
    }

    public void setRightAxis(CoordinateAxis right) {
        this.rightAxis = right;
    }

    public CoordinateAxis getBottomAxis() {
        return bottomAxis;
    }

    public void setBottomAxis(CoordinateAxis bottom) {
        this.bottomAxis = bottom;
    }

    public void clear() {
        // Each container is cleared before the list is emptied, so containers still held elsewhere
        // also lose their values.
        if (valueContainers != null && valueContainers.size() > 0) {
            for (Container container : valueContainers) {
                container.clear();
            }
            valueContainers.clear();
        }
    }

    @Override
    public void setContentBgColor(int bgColor) {
        this.contentBgColor = bgColor;
    }

    public int getContentBgColor() {
        return contentBgColor;
    }

    public void checkContainerNull() {
        if (valueContainers == null) {
            valueContainers = Collections.synchronizedList(new ArrayList<Container>());
        }
    }
}
