package com.albetra.luckychart.model;

import android.graphics.Paint;

/**
 * An axis of a chart: its ticks, the paint of the tick labels (coorPaint), the paint of the grid
 * line drawn through each tick (lineMajorPaint), the widest label in characters (used to reserve
 * room) and the gap in pixels between the labels and the data area.
 */
public class ChartAxis {
    private static final String WIDTH_TEMPLATE = "0000000000";
    private CoorValue[] coordinateValues = new CoorValue[0];
    private Paint coorPaint;
    private Paint lineMajorPaint;
    private int maxCoorchars = 3;
    private float axisMargin = 4f;

    public ChartAxis() {
        coorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coorPaint.setColor(0xff999999);
        lineMajorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineMajorPaint.setColor(0xffb1b1b1);
    }

    public CoorValue[] getCoordinateValues() {
        return coordinateValues;
    }

    public void setCoordinateValues(CoorValue[] coordinateValues) {
        this.coordinateValues = coordinateValues == null ? new CoorValue[0] : coordinateValues;
    }

    public Paint getCoorPaint() {
        return coorPaint;
    }

    public void setCoorPaint(Paint coorPaint) {
        if (coorPaint != null) this.coorPaint = coorPaint;
    }

    public Paint getLineMajorPaint() {
        return lineMajorPaint;
    }

    public void setLineMajorPaint(Paint lineMajorPaint) {
        if (lineMajorPaint != null) this.lineMajorPaint = lineMajorPaint;
    }

    public int getMaxCoorchars() {
        return maxCoorchars;
    }

    public void setMaxCoorchars(int maxCoorchars) {
        this.maxCoorchars = Math.max(0, Math.min(maxCoorchars, WIDTH_TEMPLATE.length()));
    }

    public float getAxisMargin() {
        return axisMargin;
    }

    public void setAxisMargin(float axisMargin) {
        this.axisMargin = axisMargin;
    }

    /**
     * Width in pixels of the widest label, measured with maxCoorchars digit-wide characters.
     */
    public float measureLabelWidth() {
        return coorPaint.measureText(WIDTH_TEMPLATE, 0, maxCoorchars);
    }

    /**
     * Height in pixels of one label line.
     */
    public float measureLabelHeight() {
        Paint.FontMetrics fm = coorPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
