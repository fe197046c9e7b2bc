// Stand-in for QMUI Android 1.x (com.qmuiteam.qmui): util.QMUIDisplayHelper.
package com.qmuiteam.qmui.util;

import android.content.Context;

public class QMUIDisplayHelper {

    /** dp to pixels, rounded. */
    public static int dp2px(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
