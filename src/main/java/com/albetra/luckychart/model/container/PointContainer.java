/*
 * Holds the scatter points together with the colour and radius used to draw every one of them.
 * Points are stored as the array passed in.
 */
package com.albetra.luckychart.model.container;

import com.albetra.luckychart.model.PointValue;

/**
 * The points of a scatter chart and the colour and radius (px) they are drawn with.
 */
public class PointContainer {
    private PointValue[] values;
    /**
     * Same value as ECGPointValue.DEFAULT_DRAW_COLOR.
     */
    private int pointColor = 0xff333333;
    private float pointRadius = 3f;

    /**
     * Private, so instances come only from create, with values null until setValues is called.
     */
    private PointContainer() {
    }

    public static PointContainer create() {
        return new PointContainer();
    }

    public PointValue[] getValues() {
        return values;
    }

    public void setValues(PointValue[] values) {
        this.values = values;
    }

    public int getPointColor() {
        return pointColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    public float getPointRadius() {
        return pointRadius;
    }

    public void setPointRadius(float pointRadius) {
        this.pointRadius = pointRadius;
    }
}
