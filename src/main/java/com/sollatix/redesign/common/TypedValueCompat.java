/*
 * Converts a density-independent pixel value to physical pixels using the context's display
 * metrics.
 */
package com.sollatix.redesign.common;

import android.content.Context;
import android.util.TypedValue;

public class TypedValueCompat {

    public static float applyDimension(float dpValue , Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }
}
