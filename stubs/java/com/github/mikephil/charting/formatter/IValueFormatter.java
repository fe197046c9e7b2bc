// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): IValueFormatter.
// It declares both the 4-argument method and the 5-argument one (with the stack segment index),
// because the project's formatters override both.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Turns a data value into the text drawn next to it. The charts call the 4-argument method for
 * a plain value and the 5-argument one for each segment of a stacked bar, where
 * {@code valsIndex} is the segment's index in {@code BarEntry.getYVals()}.
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);

    String getFormattedValue(float value, Entry entry, int dataSetIndex, int valsIndex, ViewPortHandler viewPortHandler);
}
