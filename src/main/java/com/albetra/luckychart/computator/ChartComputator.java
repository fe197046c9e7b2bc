package com.albetra.luckychart.computator;

import android.graphics.Rect;

import com.albetra.luckychart.model.Coordinateport;
import com.albetra.luckychart.render.ChartRenderer;

/**
 * Port-to-pixel arithmetic of a chart. dataContentRect is the pixel area data is drawn in;
 * visibleCoorport is the value range shown there and maxCoorport the whole range of the data.
 * x grows to the right in both spaces; value y grows upwards while pixel y grows downwards, so
 * visibleCoorport.top lands on dataContentRect.top.
 */
public class ChartComputator {
    private final Rect dataContentRect = new Rect();
    private final Coordinateport maxCoorport = new Coordinateport();
    private final Coordinateport visibleCoorport = new Coordinateport();
    private int chartWidth;
    private int chartHeight;
    private float singleEcgChartHeight;
    private ChartRenderer chartRenderer;

    /**
     * Sets the view size and its padding; the data area is what the padding leaves.
     */
    public void setContentRect(int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        chartWidth = width;
        chartHeight = height;
        dataContentRect.set(paddingLeft, paddingTop, Math.max(paddingLeft, width - paddingRight),
                Math.max(paddingTop, height - paddingBottom));
    }

    /**
     * Narrows the data area, e.g. to leave room for axis labels.
     */
    public void insetDataContentRect(int left, int top, int right, int bottom) {
        dataContentRect.left += left;
        dataContentRect.top += top;
        dataContentRect.right = Math.max(dataContentRect.left, dataContentRect.right - right);
        dataContentRect.bottom = Math.max(dataContentRect.top, dataContentRect.bottom - bottom);
    }

    public Rect getDataContentRect() {
        return dataContentRect;
    }

    public int getChartWidth() {
        return chartWidth;
    }

    public int getChartHeight() {
        return chartHeight;
    }

    public Coordinateport getMaxCoorport() {
        return maxCoorport;
    }

    public void setMaxCoorport(Coordinateport port) {
        maxCoorport.set(port);
    }

    public Coordinateport getVisibleCoorport() {
        return visibleCoorport;
    }

    /**
     * Sets the visible range as given, without fitting it into the max range.
     */
    public void setVisibleCoorport(Coordinateport port) {
        visibleCoorport.set(port);
    }

    /**
     * Moves the visible range so that its left/top corner is at (left, top), keeping its size.
     * Horizontally it is kept inside the max range: left is clamped to
     * [max.left, max.right - visible.width], and to max.left when the visible range is the wider.
     */
    public void setViewportTopLeft(float left, float top) {
        float width = visibleCoorport.width();
        float maxLeft = maxCoorport.right - width;
        if (maxLeft < maxCoorport.left) {
            left = maxCoorport.left;
        } else {
            left = Math.max(maxCoorport.left, Math.min(left, maxLeft));
        }
        visibleCoorport.offsetTo(left, top);
    }

    /**
     * Pixel x of value x: visible.left maps to rect.left and visible.right to rect.right.
     */
    public float computeRawX(float valueX) {
        float width = visibleCoorport.width();
        if (width == 0) {
            return dataContentRect.left;
        }
        return dataContentRect.left + (valueX - visibleCoorport.left) * dataContentRect.width() / width;
    }

    /**
     * Pixel y of value y: visible.bottom maps to rect.bottom and visible.top to rect.top.
     */
    public float computeRawY(float valueY) {
        float height = visibleCoorport.height();
        if (height == 0) {
            return dataContentRect.bottom;
        }
        return dataContentRect.bottom - (valueY - visibleCoorport.bottom) * dataContentRect.height() / height;
    }

    /**
     * Value x at pixel x; the inverse of computeRawX.
     */
    public float computeCoorX(float rawX) {
        if (dataContentRect.width() == 0) {
            return visibleCoorport.left;
        }
        return visibleCoorport.left + (rawX - dataContentRect.left) * visibleCoorport.width() / dataContentRect.width();
    }

    /**
     * Value y at pixel y; the inverse of computeRawY.
     */
    public float computeCoorY(float rawY) {
        if (dataContentRect.height() == 0) {
            return visibleCoorport.bottom;
        }
        return visibleCoorport.bottom + (dataContentRect.bottom - rawY) * visibleCoorport.height() / dataContentRect.height();
    }

    /**
     * Converts a pixel distance along x into a value distance at the current scale.
     */
    public float pixelsToCoorX(float pixels) {
        if (dataContentRect.width() == 0) {
            return 0;
        }
        return pixels * visibleCoorport.width() / dataContentRect.width();
    }

    /**
     * Pixel height of one lead's block in the ECG chart.
     */
    public float getSingleEcgChartHeight() {
        return singleEcgChartHeight;
    }

    public void setSingleEcgChartHeight(float singleEcgChartHeight) {
        this.singleEcgChartHeight = singleEcgChartHeight;
    }

    public ChartRenderer getChartRenderer() {
        return chartRenderer;
    }

    public void setChartRenderer(ChartRenderer chartRenderer) {
        this.chartRenderer = chartRenderer;
    }
}
