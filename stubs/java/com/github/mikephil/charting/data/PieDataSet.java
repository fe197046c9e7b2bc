// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): PieDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie, coloured in entry order. */
public class PieDataSet extends DataSet<PieEntry> {

    /** How far (dp) a highlighted slice moves out of the pie. */
    private float mShift = 18f;

    public PieDataSet(List<PieEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setSelectionShift(float shift) {
        mShift = Math.max(0f, shift);
    }

    public float getSelectionShift() {
        return mShift;
    }

    /** Sum of all slice values. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : mValues) {
            sum += Math.abs(e.getValue());
        }
        return sum;
    }
}
