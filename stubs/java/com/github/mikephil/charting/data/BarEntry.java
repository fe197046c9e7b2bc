// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): BarEntry, a plain or stacked bar value.
package com.github.mikephil.charting.data;

/**
 * A bar at x. A stacked bar holds one value per segment; its y is the sum of the segments.
 */
public class BarEntry extends Entry {

    private float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
    }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) {
            for (float v : vals) {
                s += v;
            }
        }
        return s;
    }

    /** The segment values of a stacked bar, or null for a plain bar. */
    public float[] getYVals() {
        return mYVals;
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    /** Sum of the positive segments (the plain value if not stacked and positive). */
    public float getPositiveSum() {
        if (mYVals == null) {
            return Math.max(0f, getY());
        }
        float s = 0f;
        for (float v : mYVals) {
            if (v > 0) s += v;
        }
        return s;
    }

    /** Sum of the negative segments (the plain value if not stacked and negative). */
    public float getNegativeSum() {
        if (mYVals == null) {
            return Math.min(0f, getY());
        }
        float s = 0f;
        for (float v : mYVals) {
            if (v < 0) s += v;
        }
        return s;
    }
}
