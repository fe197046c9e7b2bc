// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): StackedValueFormatter.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Formats bar values with a fixed number of decimals and an appended text. For stacked bars it
 * either labels every segment ({@code drawWholeStack} true) or only the top segment, with the
 * total of the whole stack.
 */
public class StackedValueFormatter implements IValueFormatter {

    private final boolean mDrawWholeStack;
    private final String mAppendix;
    private final DecimalFormat mFormat;

    public StackedValueFormatter(boolean drawWholeStack, String appendix, int decimals) {
        mDrawWholeStack = drawWholeStack;
        mAppendix = appendix == null ? "" : appendix;
        mFormat = Utils.decimalFormat(decimals);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + mAppendix;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, int valsIndex, ViewPortHandler viewPortHandler) {
        if (!mDrawWholeStack && entry instanceof BarEntry) {
            float[] vals = ((BarEntry) entry).getYVals();
            if (vals != null) {
                // Only the top segment is labelled, and it shows the stack's total.
                if (valsIndex == vals.length - 1) {
                    return mFormat.format(entry.getY()) + mAppendix;
                }
                return "";
            }
        }
        return mFormat.format(value) + mAppendix;
    }
}
