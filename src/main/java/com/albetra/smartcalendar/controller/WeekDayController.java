/*
 * Contract for weekday header labels: the label texts, the header height, setup from Resources,
 * and drawing one label within a rectangle.
 */
package com.albetra.smartcalendar.controller;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;

public interface WeekDayController {
    String[] weeks();

    int weekHeight();

    void setInit(Resources res);

    void drawWeekDay(Canvas c, String week, RectF rect);
}
