package com.albetra.smartcalendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar date. month is zero-based like Calendar.MONTH (January = 0). The fields are public
 * and may be changed in place; every method reads them afresh.
 */
public class CalendarDay implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    public int year;
    public int month;
    public int day;

    /**
     * Today.
     */
    public CalendarDay() {
        Calendar calendar = Calendar.getInstance();
        setDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public CalendarDay(int year, int month, int day) {
        setDay(year, month, day);
    }

    public void setDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Local midnight at the start of this day, in milliseconds. Equal days give equal values, so it
     * serves as a key per day.
     */
    public long getTimeInDay() {
        return toCalendar().getTimeInMillis();
    }

    /**
     * Local midnight at the start of this day.
     */
    public Date getDate() {
        return toCalendar().getTime();
    }

    /**
     * Calendar.DAY_OF_WEEK of this day: Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    public int getDayOfWeek() {
        return toCalendar().get(Calendar.DAY_OF_WEEK);
    }

    public boolean isSameDay(CalendarDay other) {
        return other != null && epochDay() == other.epochDay();
    }

    public boolean isAfter(CalendarDay other) {
        return other != null && epochDay() > other.epochDay();
    }

    public boolean isBefore(CalendarDay other) {
        return other != null && epochDay() < other.epochDay();
    }

    /**
     * Distance to the other day in whole days, without sign.
     */
    public long timeDelat(CalendarDay other) {
        return Math.abs(epochDay() - other.epochDay());
    }

    /**
     * The day the given number of days later (earlier when negative).
     */
    public CalendarDay afterDays(int days) {
        Calendar calendar = toCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Days since 1970-01-01, counted on the calendar (no time zone or daylight saving shifts).
     */
    public long epochDay() {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.ROOT);
        utc.clear();
        utc.set(year, month, day);
        // UTC midnight is a whole number of days from the epoch, so the division is exact.
        return utc.getTimeInMillis() / MILLIS_PER_DAY;
    }

    private Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarDay)) return false;
        return isSameDay((CalendarDay) o);
    }

    @Override
    public int hashCode() {
        return (int) epochDay();
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day);
    }
}
