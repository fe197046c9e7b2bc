package com.albetra.luckychart.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Size conversion of the chart library; unit is one of the TypedValue.COMPLEX_UNIT_* values
 * (1 dp, 2 sp, ...).
 */
public final class ChartUtils {

    private ChartUtils() {
    }

    /**
     * Converts with the system display metrics, for callers that have no context at hand.
     */
    public static float applyDimension(int unit, int value) {
        return TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
    }

    public static float applyDimension(Context context, int unit, int value) {
        DisplayMetrics metrics = context == null ? Resources.getSystem().getDisplayMetrics()
                : context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(unit, value, metrics);
    }
}
