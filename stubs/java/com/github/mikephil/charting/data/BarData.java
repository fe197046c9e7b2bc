// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): BarData.
package com.github.mikephil.charting.data;

import java.util.Arrays;

/** Bar data sets and the bar width, as a fraction of one x unit. */
public class BarData extends ChartData<BarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }
}
