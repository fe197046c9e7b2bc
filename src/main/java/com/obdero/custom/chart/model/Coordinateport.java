package com.obdero.custom.chart.model;

/**
 * A range in chart value space. left/right run along x, top/bottom along y with top being the
 * larger value (screen y grows downward, value y grows upward). startIndex/endIndex are the same
 * x range read as point indices; the constructors give them the x bounds, while renderers may set
 * them on their own.
 */
public class Coordinateport {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float startIndex;
    public float endIndex;

    public Coordinateport() {
    }

    public Coordinateport(float left, float top, float right, float bottom) {
        set(left, top, right, bottom);
    }

    public Coordinateport(Coordinateport port) {
        set(port);
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.startIndex = left;
        this.endIndex = right;
    }

    /**
     * Copies every field; a null port resets all of them to 0.
     */
    public void set(Coordinateport port) {
        if (port == null) {
            left = top = right = bottom = startIndex = endIndex = 0;
            return;
        }
        this.left = port.left;
        this.top = port.top;
        this.right = port.right;
        this.bottom = port.bottom;
        this.startIndex = port.startIndex;
        this.endIndex = port.endIndex;
    }

    public final float width() {
        return right - left;
    }

    /**
     * top is the larger value, so the height is top - bottom: 0..200 gives 200.
     */
    public final float height() {
        return top - bottom;
    }

    /**
     * Number of index steps between start and end, end exclusive: 3..8 gives 5.
     */
    public float count() {
        return endIndex - startIndex;
    }

    public float getStartIndex() {
        return startIndex;
    }

    public float getEndIndex() {
        return endIndex;
    }

    public float centerX() {
        return (left + right) / 2f;
    }

    public float centerY() {
        return (top + bottom) / 2f;
    }

    @Override
    public String toString() {
        return "Coordinateport{" + "left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom
                + ", startIndex=" + startIndex + ", endIndex=" + endIndex + '}';
    }
}
