/*
 * Groups the ColumnValue entries that make up one column, with a touch-selection flag and the
 * spacing between its sub-columns. Whenever the inherited isSet() check passes, update and finish
 * are forwarded to every value.
 */
package com.obdero.custom.chart.model.column;

import com.obdero.custom.chart.model.AbsValueContainer;
import com.obdero.custom.chart.model.IValueChanged;

import java.util.List;

public class Column extends AbsValueContainer<ColumnValue> implements IValueChanged {
    /**
     * Named in dp, but it is stored in subColumnSpace as a plain float with no conversion.
     */
    private static final int DEFAULT_SUBCOLUMN_SPACING_DP = 4;
    private boolean canTouchSelected = false;
    private float subColumnSpace = DEFAULT_SUBCOLUMN_SPACING_DP;

    public Column() {
        super();
    }

    /**
     * A null or empty list leaves the container as the implicit no-argument parent constructor
     * built it; otherwise the list is copied into an array and handed to setValues.
     */
    public Column(List<ColumnValue> values) {
        if (values != null && values.size() > 0) {
            setValues(values.toArray(new ColumnValue[values.size()]));
        }
    }

    public Column(ColumnValue... values) {
        super(values);
    }

    public boolean isCanTouchSelected() {
        return this.canTouchSelected;
    }

    public void setCanTouchSelected(boolean isCanTouchSelected) {
        this.canTouchSelected = isCanTouchSelected;
    }

    public float getSubColumnSpace() {
        return subColumnSpace;
    }

    public void setSubColumnSpace(float subColumnSpace) {
        this.subColumnSpace = subColumnSpace;
    }

    @Override
    public void update(float scale) {
        if (isSet()) {
            for (ColumnValue columnValue : values) {
                columnValue.update(scale);
            }
        }
    }

    @Override
    public void finish() {
        if (isSet()) {
            for (ColumnValue columnValue : values) {
                columnValue.finish();
            }
        }
    }
}
