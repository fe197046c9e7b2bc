/*
 * Sends warnings and debug lines to android.util.Log with the library prefix on each tag, so
 * "Render" logs as "LuckyChart.Render".
 */
package com.albetra.luckychart.utils;

import android.util.Log;

/**
 * Log output of the chart library.
 */
public final class ChartLogger {
    private static final String PREFIX = "LuckyChart.";

    private ChartLogger() {
    }

    public static void wTag(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void dTag(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }
}
