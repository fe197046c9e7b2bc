// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): LineDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** A line through the entries in list order, with optional circles at the points and fill. */
public class LineDataSet extends DataSet<Entry> {

    /**
     * This stub offers only LINEAR and CUBIC_BEZIER; the library's Mode also has STEPPED and
     * HORIZONTAL_BEZIER.
     */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private Mode mMode = Mode.LINEAR;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleHoleColor = Color.WHITE;
    /** dp */
    private float mCircleRadius = 8f;
    /** dp */
    private float mCircleHoleRadius = 4f;
    /** dp */
    private float mLineWidth = 2.5f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled = false;
    private int mFillAlpha = 85;
    private float mCubicIntensity = 0.2f;
    /** Legend form settings (dp). */
    private float mFormLineWidth = 1f;
    private float mFormSize = 8f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setMode(Mode mode) {
        // Null falls back to LINEAR here, whereas the library stores null as given.
        mMode = mode == null ? Mode.LINEAR : mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }

    public void setCircleRadius(float radius) {
        if (radius >= 1f) {
            mCircleRadius = radius;
        }
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    public void setLineWidth(float width) {
        // Stays in dp here; the library stores the width converted to pixels.
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    public void setFormLineWidth(float width) {
        mFormLineWidth = width;
    }

    public float getFormLineWidth() {
        return mFormLineWidth;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }
}
