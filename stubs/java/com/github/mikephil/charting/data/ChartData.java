// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): ChartData, the data sets shown by one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The data sets of a chart and their combined x and y ranges. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected final List<T> mDataSets;
    protected float mYMax;
    protected float mYMin;
    protected float mXMax;
    protected float mXMin;

    public ChartData(List<T> dataSets) {
        mDataSets = new ArrayList<>();
        if (dataSets != null) {
            for (T set : dataSets) {
                if (set != null) mDataSets.add(set);
            }
        }
        calcMinMax();
    }

    /** Recomputes the ranges of every data set and of the whole data. */
    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T set : mDataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) continue;
            mYMax = Math.max(mYMax, set.getYMax());
            mYMin = Math.min(mYMin, set.getYMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mXMin = Math.min(mXMin, set.getXMin());
        }
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** Sets the formatter of every data set. */
    public void setValueFormatter(IValueFormatter f) {
        if (f == null) return;
        for (T set : mDataSets) {
            set.setValueFormatter(f);
        }
    }

    /** Sets the value label colour of every data set. */
    public void setValueTextColor(int color) {
        for (T set : mDataSets) {
            set.setValueTextColor(color);
        }
    }
}
