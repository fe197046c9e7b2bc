package com.albetra.smartcalendar.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Whether the calendar shows Chinese texts.
 */
public final class LocalHelper {
    /**
     * Set by the calendar view from its context's locale.
     */
    public static boolean isZh = false;

    private LocalHelper() {
    }

    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return "zh".equalsIgnoreCase(locale.getLanguage());
    }
}
