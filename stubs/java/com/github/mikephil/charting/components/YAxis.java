// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): YAxis.
package com.github.mikephil.charting.components;

/**
 * A vertical axis. Without a set minimum or maximum it keeps 10% of the data range free below
 * and above the data.
 */
public class YAxis extends AxisBase {

    private boolean mDrawTopYLabelEntry = true;
    private final float mSpacePercentTop = 10f;
    private final float mSpacePercentBottom = 10f;

    /** Whether the top-most label is drawn. */
    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mCustomMin : dataMin;
        float max = mCustomAxisMax ? mCustomMax : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            min = min - 1f;
            range = 2f;
        }
        if (!mCustomAxisMin) {
            min -= range / 100f * mSpacePercentBottom;
        }
        if (!mCustomAxisMax) {
            max += range / 100f * mSpacePercentTop;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
        computeLabels();
    }
}
