/*
 * Formats an axis value into a char buffer supplied by the caller. It delegates to a
 * ValueFormatterHelper, passing the value's number and its label characters.
 */
package com.obdero.custom.chart.formatter;

import com.obdero.custom.chart.model.CoordinateValue;

public class SimpleAxisValueFormatter implements AxisValueFormatter {

    private ValueFormatterHelper valueFormatterHelper = new ValueFormatterHelper();

    public SimpleAxisValueFormatter() {
        valueFormatterHelper.determineDecimalSeparator();
    }

    @Override
    public int formatValueForManualAxis(char[] formattedValue, CoordinateValue coordinateValue) {
        // Returns the character count that the helper reports.
        return valueFormatterHelper.formatFloatValueWithPrependedAndAppendedText(formattedValue, coordinateValue.getValue(),
                coordinateValue.getLabelAsChars());
    }

}
