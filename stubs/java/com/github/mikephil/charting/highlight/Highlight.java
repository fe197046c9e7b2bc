// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): Highlight, one selected value of a chart.
package com.github.mikephil.charting.highlight;

/**
 * Identifies a highlighted value: its x and y, the data set it belongs to, the index of the entry
 * in that set and, for stacked bars, the stack segment (-1 when not stacked or not known).
 */
public class Highlight {

    private final float mX;
    private final float mY;
    private final int mDataSetIndex;
    private final int mEntryIndex;
    private final int mStackIndex;

    public Highlight(float x, float y, int dataSetIndex, int entryIndex, int stackIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
        mEntryIndex = entryIndex;
        mStackIndex = stackIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public int getEntryIndex() {
        return mEntryIndex;
    }

    public int getStackIndex() {
        return mStackIndex;
    }

    /** Same data set, entry and stack segment. */
    public boolean equalTo(Highlight h) {
        return h != null && h.mDataSetIndex == mDataSetIndex && h.mEntryIndex == mEntryIndex
                && h.mStackIndex == mStackIndex;
    }

    @Override
    public String toString() {
        return "Highlight, x: " + mX + ", y: " + mY + ", dataSetIndex: " + mDataSetIndex
                + ", entryIndex: " + mEntryIndex + ", stackIndex: " + mStackIndex;
    }
}
