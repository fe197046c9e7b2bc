package com.sollatix.demo.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics. init must run before dp2px, which uses the stored density.
 */
public class LocalDisplay {

    public static int SCREEN_WIDTH_PIXELS;
    public static int SCREEN_HEIGHT_PIXELS;
    public static float SCREEN_DENSITY = 1f;

    private LocalDisplay() {
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH_PIXELS = dm.widthPixels;
        SCREEN_HEIGHT_PIXELS = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
    }

    /**
     * dp to pixels with the density stored by init (rounded).
     */
    public static int dp2px(float dp) {
        return (int) (dp * SCREEN_DENSITY + 0.5f);
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
