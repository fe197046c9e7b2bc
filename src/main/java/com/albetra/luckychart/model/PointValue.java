/*
 * Holds a mutable x/y pair in chart value space. Both coordinates stay 0 until set is called, and
 * one instance can be reused by calling set again.
 */
package com.albetra.luckychart.model;

/**
 * One point of a scatter chart, in value space.
 */
public class PointValue {
    private float x;
    private float y;

    public PointValue() {
    }

    public PointValue(float x, float y) {
        set(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "PointValue{" + x + ", " + y + '}';
    }
}
