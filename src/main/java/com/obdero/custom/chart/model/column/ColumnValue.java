/*
 * Holds one column value that can move from a start value toward a target. value is what gets
 * read, originValue is the start and diff is the distance still to travel. setValue resets all
 * three, and with diff at 0, update and finish both leave value equal to originValue. The class
 * also carries the colours, fill flags, a two-colour gradient and the RectF area of the column.
 */
package com.obdero.custom.chart.model.column;

import android.graphics.RectF;

import com.obdero.custom.chart.model.IValueChanged;
import com.obdero.custom.chart.util.ChartUtils;

public class ColumnValue implements IValueChanged {
    private float value;//初始最终目标值
    private float originValue;//初始值
    private float diff;//初始值和最终目标值的距离之差
    private int color = ChartUtils.DEFAULT_COLOR;
    private int darkenColor = ChartUtils.DEFAULT_DARKEN_COLOR;
    private boolean isFilled = true;
    private boolean hasGradientToTransparent = true;
    private int[] gradientColor = new int[]{0xff405CFF, 0xff00FFF9};
    private RectF area = new RectF(0f, 0f, 0f, 0f);

    public ColumnValue() {

    }

    public ColumnValue(float value) {
        setValue(value);
    }

    public ColumnValue(float value, int color) {
        setValue(value);
        setColor(color);
    }

    /**
     * Copies only the value and the colour; the darkened colour, flags, gradient and area keep
     * their defaults.
     */
    public ColumnValue(ColumnValue columnValue) {
        setValue(columnValue.value);
        setColor(columnValue.color);
    }

    @Override
    public void update(float scale) {
        // Linear interpolation: with originValue 10, diff 20 and scale 0.5, value becomes 20, and
        // scale 1 gives 30, the same as finish.
        this.value = originValue + diff * scale;
    }

    @Override
    public void finish() {
        this.value = originValue + diff;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float targetValue) {
        this.value = targetValue;
        this.originValue = targetValue;
        this.diff = 0;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDarkenColor() {
        return darkenColor;
    }

    public void setDarkenColor(int darkenColor) {
        this.darkenColor = darkenColor;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean filled) {
        isFilled = filled;
    }

    public boolean isHasGradientToTransparent() {
        return hasGradientToTransparent;
    }

    public void setHasGradientToTransparent(boolean hasGradientToTransparent) {
        this.hasGradientToTransparent = hasGradientToTransparent;
    }

    public int[] getGradientColor() {
        // Returns the array itself, so changes made to it by the caller show up in this value.
        return gradientColor;
    }

    public void setGradientColor(int[] gradientColor) {
        this.gradientColor = gradientColor;
    }

    public RectF getArea() {
        // Returns the internal RectF, so a caller that edits it changes this value's area.
        return area;
    }

    public void setArea(RectF area) {
        // Copies the coordinates into the RectF this value already holds instead of keeping the
        // caller's object, so later changes to the argument have no effect here.
        this.area.set(area);
    }

    @Override
    public String toString() {
        return "ColumnValue{" +
                "value=" + value +
                '}';
    }
}
