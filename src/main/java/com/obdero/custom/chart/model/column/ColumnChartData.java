/*
 * Holds the list of Column containers for a column chart, plus layout settings: stacking, alpha, a
 * base value, a fill ratio, gravity and a count. update and finish are forwarded to every column
 * in list order, and each column forwards them to its values, so a single call here moves the
 * whole chart.
 */
package com.obdero.custom.chart.model.column;

import com.obdero.custom.chart.model.AbsChartData;
import com.obdero.custom.chart.model.IValueChanged;

import java.util.List;

public class ColumnChartData extends AbsChartData<Column> implements IValueChanged {
    private static final int COUNT = 7;
    private static final float DEFAULT_BASE_VALUE = 0;
    private static final float DEFAULT_FILL_RATIO = 0.618f;
    private boolean isStacked = true;
    private boolean isAlpha = true;
    private float baseValue = DEFAULT_BASE_VALUE;
    private float fillRatio = DEFAULT_FILL_RATIO;
    private int gravity = 1;
    private int count;

    public ColumnChartData() {
        super();
    }

    public ColumnChartData(List<Column> columns) {
        super(columns);
    }

    /**
     * Replaces the column list in place: checkContainerNull runs first, then the old entries are
     * removed and the new ones appended in the given order; passing a null list makes addAll throw
     * a NullPointerException.
     */
    public void setColums(List<Column> columns) {
        checkContainerNull();
        this.valueContainers.clear();
        this.valueContainers.addAll(columns);
    }

    public boolean isStacked() {
        return isStacked;
    }

    public void setStacked(boolean stacked) {
        isStacked = stacked;
    }

    public float getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
    }

    public float getFillRatio() {
        return fillRatio;
    }

    public void setFillRatio(float fillRatio) {
        this.fillRatio = fillRatio;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean isAlpha() {
        return isAlpha;
    }

    public void setAlpha(boolean alpha) {
        isAlpha = alpha;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void update(float scale) {
        for (Column column : this.valueContainers) {
            column.update(scale);
        }
    }

    @Override
    public void finish() {
        for (Column column : this.valueContainers) {
            column.finish();
        }
    }
}
