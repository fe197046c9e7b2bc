package com.obdero.custom.utils;

import android.graphics.Color;

/**
 * 颜色明暗变换
 */
public class ColorHelper {

    /**
     * Lowers each RGB channel by value (clamped at 0); alpha is kept.
     * E.g. translateDark(0xFF3366FF, 20) = 0xFF1F52EB.
     */
    public static int translateDark(int color, int value) {
        return shift(color, -value);
    }

    /**
     * Raises each RGB channel by value (clamped at 255); alpha is kept.
     */
    public static int translateLight(int color, int value) {
        return shift(color, value);
    }

    private static int shift(int color, int delta) {
        int r = clamp(Color.red(color) + delta);
        int g = clamp(Color.green(color) + delta);
        int b = clamp(Color.blue(color) + delta);
        return Color.argb(Color.alpha(color), r, g, b);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
