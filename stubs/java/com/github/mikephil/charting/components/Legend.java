// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): Legend.
package com.github.mikephil.charting.components;

/**
 * The chart's legend: a colour square and the label of each data set (each slice for a pie),
 * drawn in a row under the chart while enabled.
 */
public class Legend extends ComponentBase {

    /** Size of the colour square, dp. */
    private float mFormSize = 8f;

    public Legend() {
        mTextSize = 10f;
    }

    public float getFormSize() {
        return mFormSize;
    }
}
