package com.obdero.custom.chart.formatter;

import com.obdero.custom.chart.model.CoordinateValue;

/**
 * Implementations write into the caller's char buffer; only the returned count of chars is valid.
 */
public interface AxisValueFormatter {

    /**
     * Formats AxisValue to String and returns number of characters
     * 
     * @param formattedValue
     * @param coordinateValue
     * @return 返回 coordinateValue 的长度
     */
    int formatValueForManualAxis(char[] formattedValue, CoordinateValue coordinateValue);

}
