package com.obdero.custom.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕适配辅助
 */
public class ScreenAdapterHelper {

    public static float dp2px(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
