package com.albetra.smartcalendar.utils;

import com.albetra.smartcalendar.CalendarDay;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date arithmetic of the calendar. Months are zero-based (January = 0).
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static CalendarDay getToday() {
        return new CalendarDay();
    }

    public static int getDaysInMonth(int month, int year) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of days from start to end, both counted: the same day gives 1, yesterday to today 2.
     * An end before the start gives 0 or less.
     */
    public static int getRangerDays(CalendarDay start, CalendarDay end) {
        return (int) (end.epochDay() - start.epochDay()) + 1;
    }

    /**
     * Number of months from {year, month} to {year, month}, both counted: March to May is 3.
     */
    public static int getMonthCount(int[] fromYearMonth, int[] toYearMonth) {
        return (toYearMonth[0] - fromYearMonth[0]) * 12 + (toYearMonth[1] - fromYearMonth[1]) + 1;
    }
}
