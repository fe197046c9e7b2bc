package com.sollatix.redesign.entity;

import java.util.Arrays;

/**
 * Hourly screening result of a report (loadScreenHour): one row per hour, the columns as the
 * server sends them.
 */
public class AnalyseHourResult {

    private Object[][] result;

    public Object[][] getResult() {
        return result;
    }

    public void setResult(Object[][] result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "AnalyseHourResult{result=" + Arrays.deepToString(result) + "}";
    }
}
