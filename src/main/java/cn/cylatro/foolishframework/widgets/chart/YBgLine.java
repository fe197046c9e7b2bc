/*
 * Describes one horizontal reference line for FFChartView: a Y value in data units, the colour and
 * width of a dashed line, and a label drawn left of the Y axis. FFChartView draws the dashed line
 * for every entry except the first in its array, but draws the label for every entry.
 */
package cn.cylatro.foolishframework.widgets.chart;

import android.graphics.Color;

public class YBgLine {
    private int style;
    /**
     * This uses the same units as setYRange; FFChartView maps it through y() to get the pixel row
     * for both the dashed line and the label's vertical centre.
     */
    private float yCoordinate;
    private int lineColor = Color.LTGRAY;
    /**
     * This is passed straight to Paint.setStrokeWidth, so it is in pixels, not dp.
     */
    private int lineWidth = 1;
    private String startText;
    /**
     * This is passed to Paint.setTextSize, so 50 means 50 pixels whatever the screen density.
     */
    private int startTextSize = 50;
    private int startTextColor = Color.BLACK;
    private String stopText;
    private int stopTextSize = 50;
    private int stopTextColor;

    public float getyCoordinate() {
        return yCoordinate;
    }

    public void setyCoordinate(float yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public String getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public int getStartTextColor() {
        return startTextColor;
    }

    public void setStartTextColor(int startTextColor) {
        this.startTextColor = startTextColor;
    }

    public String getStopText() {
        return stopText;
    }

    public void setStopText(String stopText) {
        this.stopText = stopText;
    }

    public int getStopTextColor() {
        return stopTextColor;
    }

    public void setStopTextColor(int stopTextColor) {
        this.stopTextColor = stopTextColor;
    }

    public int getStartTextSize() {
        return startTextSize;
    }

    public void setStartTextSize(int startTextSize) {
        this.startTextSize = startTextSize;
    }

    public int getStopTextSize() {
        return stopTextSize;
    }

    public void setStopTextSize(int stopTextSize) {
        this.stopTextSize = stopTextSize;
    }
}
