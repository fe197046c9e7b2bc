/*
 * Supplies the weekday header: seven labels chosen by the shared language flag, a 32 dp row height
 * and white centred text. setInit must run before weekHeight or drawWeekDay is used, since it sets
 * the height and the text size.
 */
package com.albetra.smartcalendar.controller;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.albetra.smartcalendar.utils.LocalHelper;

/**
 * Weekday header starting on Sunday, matching the month rows; white labels for a coloured bar.
 */
public class DefaultWeekDayController implements WeekDayController {
    private static final String[] WEEKS_ZH = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] WEEKS_EN = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int weekHeight;

    @Override
    public String[] weeks() {
        // The flag is read on every call, so a change to LocalHelper.isZh shows at the next draw.
        return LocalHelper.isZh ? WEEKS_ZH : WEEKS_EN;
    }

    @Override
    public int weekHeight() {
        return weekHeight;
    }

    @Override
    public void setInit(Resources res) {
        // 32 dp converted to pixels and truncated, giving 84 at density 2.625.
        weekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, res.getDisplayMetrics());
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, res.getDisplayMetrics()));
    }

    @Override
    public void drawWeekDay(Canvas c, String week, RectF rect) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // text on the rect's centre line.
        c.drawText(week, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2f, paint);
    }
}
