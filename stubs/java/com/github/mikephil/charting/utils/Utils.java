// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): small drawing helpers shared by the stand-in's charts.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.DecimalFormat;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float calcTextWidth(Paint paint, String text) {
        return text == null ? 0f : paint.measureText(text);
    }

    public static float calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    /** Height of one line of text with the paint's font (ascent + descent). */
    public static float getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Number of decimals needed to tell apart values that are about {@code step} apart. */
    public static int getDecimals(float step) {
        if (Float.isInfinite(step) || Float.isNaN(step) || step <= 0f) {
            return 0;
        }
        double v = Math.log10(step);
        return v >= 0 ? 0 : (int) Math.ceil(-v);
    }

    /** A formatter with the given number of fraction digits and thousands grouping. */
    public static DecimalFormat decimalFormat(int decimals) {
        StringBuilder b = new StringBuilder("###,###,###,##0");
        if (decimals > 0) {
            b.append('.');
            for (int i = 0; i < decimals; i++) {
                b.append('0');
            }
        }
        return new DecimalFormat(b.toString());
    }
}
