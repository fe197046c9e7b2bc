package com.albetra.smartcalendar.controller;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.albetra.smartcalendar.CalendarDay;

/**
 * Draws a month of the calendar and sets its row sizes and which days can be picked.
 *
 * @param <Event> the type of the events shown on days
 */
public interface DrawerController<Event> {

    /**
     * Called once with the view's resources before any drawing.
     */
    void setInit(Resources res);

    /**
     * Height in pixels of one week row.
     */
    int rowHeight();

    /**
     * Height in pixels of the month title above the rows.
     */
    int headerLabelHeight();

    /**
     * @param month         zero-based month
     * @param width         width of the month view
     * @param firstDayLeft  left edge of the column of the month's first day
     * @param firstDayRight right edge of that column
     */
    void drawMonthHeader(Canvas canvas, int year, int month, int width, int firstDayLeft, int firstDayRight);

    /**
     * @param mark     the day is the selected start or end
     * @param markType place of the day in a selected range: -1 none, 0 range start, 4 range end,
     *                 1 first cell of a row, 3 last cell of a row, 5 alone in its row, 2 inside
     * @param event    the day's event, or null
     */
    void drawDayCell(Canvas canvas, CalendarDay day, RectF target, boolean mark, int markType, Event event);

    EventController<Event> getCustomEventController();

    /**
     * Whether days after today can be picked.
     */
    boolean enableAfterDays();

    /**
     * Whether days before today can be picked.
     */
    boolean enablePreviousDay();
}
