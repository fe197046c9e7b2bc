// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): BarDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Bars; a stacked entry takes its segment colours from the set's colours in segment order. */
public class BarDataSet extends DataSet<BarEntry> {

    private int mBarShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    protected void calcMinMax(BarEntry e) {
        if (e == null) return;
        mXMin = Math.min(mXMin, e.getX());
        mXMax = Math.max(mXMax, e.getX());
        // A stack reaches from its negative sum to its positive sum.
        mYMin = Math.min(mYMin, e.isStacked() ? e.getNegativeSum() : e.getY());
        mYMax = Math.max(mYMax, e.isStacked() ? e.getPositiveSum() : e.getY());
    }

    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }

    public int getBarShadowColor() {
        return mBarShadowColor;
    }
}
