package com.obdero.custom.chart.computator;

import android.graphics.Rect;

import com.obdero.custom.chart.model.ecg.ECGAxesValue;

/**
 * Holds the pixel geometry of a chart view. maxContentRect is the view minus its padding;
 * contentRectMinusAxesMargins and contentRectMinusAllMargins start equal to it and shrink as the
 * axes renderers reserve room through insetContentRect. resetContentRect undoes those insets, so a
 * data change can measure the axes again.
 */
public class ChartComputator {
    private int chartWidth;
    private int chartHeight;
    private final Rect maxContentRect = new Rect();
    private final Rect contentRectMinusAxesMargins = new Rect();
    private final Rect contentRectMinusAllMargins = new Rect();
    private ECGAxesValue ecgAxesValue;
    /**
     * Columns shown at once by a column chart.
     */
    private int numColumns;

    /**
     * @param width         view width in pixels
     * @param height        view height in pixels
     * @param paddingLeft   left padding, and likewise for the other three
     */
    public void setContentRect(int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        chartWidth = width;
        chartHeight = height;
        maxContentRect.set(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
        resetContentRect();
    }

    /**
     * Drops every inset made since the last setContentRect.
     */
    public void resetContentRect() {
        contentRectMinusAxesMargins.set(maxContentRect);
        contentRectMinusAllMargins.set(maxContentRect);
    }

    /**
     * Moves each edge of both content rects inwards by the given amount.
     */
    public void insetContentRect(int deltaLeft, int deltaTop, int deltaRight, int deltaBottom) {
        contentRectMinusAxesMargins.left += deltaLeft;
        contentRectMinusAxesMargins.top += deltaTop;
        contentRectMinusAxesMargins.right -= deltaRight;
        contentRectMinusAxesMargins.bottom -= deltaBottom;

        contentRectMinusAllMargins.left += deltaLeft;
        contentRectMinusAllMargins.top += deltaTop;
        contentRectMinusAllMargins.right -= deltaRight;
        contentRectMinusAllMargins.bottom -= deltaBottom;
    }

    public Rect getContentRectMinusAllMargins() {
        return contentRectMinusAllMargins;
    }

    public Rect getContentRectMinusAxesMargins() {
        return contentRectMinusAxesMargins;
    }

    public Rect getMaxContentRect() {
        return maxContentRect;
    }

    public int getChartWidth() {
        return chartWidth;
    }

    public int getChartHeight() {
        return chartHeight;
    }

    public ECGAxesValue getEcgAxesValue() {
        return ecgAxesValue;
    }

    public void setEcgAxesValue(ECGAxesValue ecgAxesValue) {
        this.ecgAxesValue = ecgAxesValue;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }
}
