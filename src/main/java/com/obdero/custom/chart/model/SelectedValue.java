/*
 * Records which value in which container is selected, as a pair of indices; Integer.MIN_VALUE in
 * both marks the cleared state.
 */
package com.obdero.custom.chart.model;

public class SelectedValue {
    private int containerIndex;
    private int valueIndex;

    public SelectedValue() {
        clear();
    }

    public SelectedValue(int lineIndex, int pointIndex) {
        set(lineIndex, pointIndex);
    }

    public void set(int containerIndex, int valueIndex) {
        this.containerIndex = containerIndex;
        this.valueIndex = valueIndex;
    }

    /**
     * Copies both indices from another instance; the argument must not be null, since its fields
     * are read directly.
     */
    public void set(SelectedValue selectedValue) {
        this.containerIndex = selectedValue.containerIndex;
        this.valueIndex = selectedValue.valueIndex;
    }

    public void clear() {
        set(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * A negative value in either index counts as nothing selected, so (2, -1) is not set, and the
     * MIN_VALUE pair written by clear() is not set either.
     */
    public boolean isSet() {
        return containerIndex >= 0 && valueIndex >= 0;
    }

    public int getContainerIndex() {
        return containerIndex;
    }

    public void setContainerIndex(int containerIndex) {
        this.containerIndex = containerIndex;
    }

    public int getValueIndex() {
        return valueIndex;
    }

    public void setValueIndex(int valueIndex) {
        this.valueIndex = valueIndex;
    }

    @Override
    public String toString() {
        return "{" +
                "containerIndex=" + containerIndex +
                ", valueIndex=" + valueIndex +
                '}';
    }
}
