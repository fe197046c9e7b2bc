package com.albetra.luckychart.model;

/**
 * A range in chart value space: left/right along x, top/bottom along y, with top the larger value
 * because value y grows upwards while pixel y grows downwards. For the ECG chart x is the point
 * index.
 */
public class Coordinateport {
    public float left;
    public float top;
    public float right;
    public float bottom;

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
    }

    public void set(Coordinateport port) {
        if (port == null) {
            set(0, 0, 0, 0);
        } else {
            set(port.left, port.top, port.right, port.bottom);
        }
    }

    /**
     * Moves the port so its left/top corner lands on (left, top); the size stays.
     */
    public void offsetTo(float left, float top) {
        float width = width();
        float height = height();
        set(left, top, left + width, top - height);
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float centerX() {
        return (left + right) / 2f;
    }

    public float centerY() {
        return (top + bottom) / 2f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Coordinateport)) return false;
        Coordinateport that = (Coordinateport) o;
        return Float.compare(that.left, left) == 0 && Float.compare(that.top, top) == 0
                && Float.compare(that.right, right) == 0 && Float.compare(that.bottom, bottom) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(left);
        result = 31 * result + Float.floatToIntBits(top);
        result = 31 * result + Float.floatToIntBits(right);
        result = 31 * result + Float.floatToIntBits(bottom);
        return result;
    }

    @Override
    public String toString() {
        return "Coordinateport{" + left + ", " + top + ", " + right + ", " + bottom + '}';
    }
}
