/*
 * A PointValue that also carries an abnormal flag, false by default, and a color.
 */
package com.obdero.custom.chart.model;

/**
 * 心率点
 * 抽象的图标点数据
 */
public class HeartRateValue extends PointValue {
    private boolean isAbnormal = false;//是否异常，默认是为正常点
    private int color;

    public HeartRateValue() {
    }

    /**
     * Copies only the X and Y coordinates; the source's abnormal flag and color are not taken, so
     * the copy starts as normal with color 0.
     */
    public HeartRateValue(HeartRateValue value) {
        super(value.getCoorX(),value.getCoorY());
    }


    public boolean isAbnormal() {
        return isAbnormal;
    }

    public void setAbnormal(boolean abnormal) {
        isAbnormal = abnormal;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
