package com.albetra.smartcalendar.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Builds controllers named in layout XML.
 */
public final class Clazz {
    private static final String TAG = "Clazz";

    private Clazz() {
    }

    /**
     * A new instance of the named class through its no-argument constructor, or null when no
     * name is given or the class cannot be built.
     */
    public static Object newInstance(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            Log.w(TAG, "newInstance: cannot build " + className, e);
            return null;
        }
    }
}
