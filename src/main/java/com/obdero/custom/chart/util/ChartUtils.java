package com.obdero.custom.chart.util;

import android.graphics.Color;

/**
 * Unit conversions and default colours of the chart library. The densities come from the
 * caller's DisplayMetrics (density for dp, scaledDensity for sp).
 */
public final class ChartUtils {
    public static final int COLOR_BLUE = 0xFF33B5E5;
    public static final int COLOR_VIOLET = 0xFFAA66CC;
    public static final int COLOR_GREEN = 0xFF99CC00;
    public static final int COLOR_ORANGE = 0xFFFFBB33;
    public static final int COLOR_RED = 0xFFFF4444;
    public static final int COLOR_BLACK = 0xFF333333;
    public static final int[] COLORS = new int[]{COLOR_BLUE, COLOR_VIOLET, COLOR_GREEN, COLOR_ORANGE, COLOR_RED};
    public static final int DEFAULT_COLOR = COLOR_BLUE;
    /**
     * DEFAULT_COLOR darkened as darkenColor does it, kept as a literal.
     */
    public static final int DEFAULT_DARKEN_COLOR = 0xFF0099CC;
    /**
     * Wide template characters used to measure the widest label of a given length.
     */
    public static final char[] VALUEWIDTHCHARS = "0000000000000000000000000000000000000000".toCharArray();
    private static final float DARKEN_SATURATION = 1.1f;
    private static final float DARKEN_INTENSITY = 0.9f;
    private static int colorIndex = 0;

    private ChartUtils() {
    }

    /**
     * Hands out the palette colours in turn.
     */
    public static synchronized int pickColor() {
        int color = COLORS[colorIndex % COLORS.length];
        colorIndex = (colorIndex + 1) % COLORS.length;
        return color;
    }

    public static int dp2px(float density, float dp) {
        if (dp == 0) {
            return 0;
        }
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(float density, float px) {
        return (int) Math.ceil(px / density);
    }

    public static int sp2px(float scaledDensity, float sp) {
        if (sp == 0) {
            return 0;
        }
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static int px2sp(float scaledDensity, float px) {
        return (int) Math.ceil(px / scaledDensity);
    }

    /**
     * A slightly more saturated and darker shade of the colour, alpha kept.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        int alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(hsv[1] * DARKEN_SATURATION, 1.0f);
        hsv[2] = hsv[2] * DARKEN_INTENSITY;
        int tempColor = Color.HSVToColor(hsv);
        return Color.argb(alpha, Color.red(tempColor), Color.green(tempColor), Color.blue(tempColor));
    }
}
