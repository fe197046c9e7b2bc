// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): AxisBase, the common base of XAxis and YAxis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * An axis: its line, grid lines, range and labels. The range comes from the data unless a
 * minimum or maximum is set. Labels are either exactly {@code labelCount} values spread evenly
 * over the range (forced), or values on a rounded step chosen so that about {@code labelCount}
 * of them fit.
 */
public abstract class AxisBase extends ComponentBase {

    protected int mAxisLineColor = Color.GRAY;
    /** dp */
    protected float mAxisLineWidth = 1f;
    protected int mGridColor = Color.GRAY;
    /** dp */
    protected float mGridLineWidth = 1f;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;

    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mCustomMin;
    protected float mCustomMax;

    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected boolean mCenterAxisLabels = false;
    protected IAxisValueFormatter mAxisValueFormatter;

    /** The computed range. */
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    public float mAxisRange = 0f;
    /** The computed label values. */
    public float[] mEntries = new float[0];
    /** Positions of the labels when centred between the entries. */
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;
    public int mDecimals;

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    /** Axis line width in pixels. */
    public float getAxisLineWidth() {
        return Utils.convertDpToPixel(mAxisLineWidth);
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    /** Grid line width in pixels. */
    public float getGridLineWidth() {
        return Utils.convertDpToPixel(mGridLineWidth);
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mCustomMin = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mCustomMax = max;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    /** Number of labels, kept within 2 to 25; not forced. */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    /** Number of labels; when forced, exactly that many, evenly spread from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels && mEntryCount > 0;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        mAxisValueFormatter = f;
    }

    /** The formatter set, or one that prints the values with as many decimals as the step needs. */
    public IAxisValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            final DecimalFormat format = Utils.decimalFormat(mDecimals);
            return new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return format.format(value);
                }
            };
        }
        return mAxisValueFormatter;
    }

    /** Text of label {@code index}, or "" for an index out of range. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) {
            return "";
        }
        String s = getValueFormatter().getFormattedValue(mEntries[index], this);
        return s == null ? "" : s;
    }

    /** Longest label text, used to size the room kept for the labels. */
    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i < mEntries.length; i++) {
            String s = getFormattedLabel(i);
            if (s.length() > longest.length()) {
                longest = s;
            }
        }
        return longest;
    }

    /** Sets the range from the data range (a set minimum or maximum wins) and computes the labels. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mCustomMin : dataMin;
        float max = mCustomAxisMax ? mCustomMax : dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
        computeLabels();
    }

    /** Computes {@link #mEntries} for the current range. */
    protected void computeLabels() {
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        int labelCount = mLabelCount;
        double range = Math.abs(max - min);
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            mEntries = new float[0];
            mCenteredEntries = new float[0];
            mEntryCount = 0;
            return;
        }
        double interval;
        if (mForceLabels) {
            interval = range / (labelCount - 1);
            mEntries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                mEntries[i] = (float) (min + i * interval);
            }
            mEntryCount = labelCount;
        } else {
            interval = roundToNice(range / labelCount);
            double first = Math.ceil(min / interval) * interval;
            if (mCenterAxisLabels) {
                first -= interval;
            }
            double last = Math.floor(max / interval) * interval;
            int n = 0;
            if (interval != 0) {
                for (double f = first; f <= last + interval * 1e-6; f += interval) {
                    n++;
                }
            }
            mEntries = new float[n];
            double f = first;
            for (int i = 0; i < n; i++, f += interval) {
                // Avoids "-0".
                mEntries[i] = (float) (f == 0.0 ? 0.0 : f);
            }
            mEntryCount = n;
        }
        mDecimals = Utils.getDecimals((float) interval);
        if (mCenterAxisLabels) {
            mCenteredEntries = new float[mEntryCount];
            float offset = (float) interval / 2f;
            for (int i = 0; i < mEntryCount; i++) {
                mCenteredEntries[i] = mEntries[i] + offset;
            }
        } else {
            mCenteredEntries = new float[0];
        }
    }

    /** Rounds a raw step to 1, 2, 5 or 10 times a power of ten. */
    private static double roundToNice(double raw) {
        if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) {
            return 0;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double nice;
        if (residual > 5) {
            nice = 10;
        } else if (residual > 2) {
            nice = 5;
        } else if (residual > 1) {
            nice = 2;
        } else {
            nice = 1;
        }
        return nice * magnitude;
    }
}
