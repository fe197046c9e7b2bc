/*
 * Pairs a date-time with a payload of any type; both are set once in the constructor and are not
 * checked, so either may be null.
 */
package com.obdero.custom.calendar.model;

import org.joda.time.DateTime;

/**
 * 某一天上的事件：日期 + 调用方附带的任意对象。日历按 {@link #getDateTime()} 的日期（忽略时刻）标记这一天。
 */
public class DayEvent {
    /**
     * MonthCalendar.addDayEvent skips events whose date-time is null.
     */
    private final DateTime dateTime;
    private final Object obj;

    public DayEvent(DateTime dateTime, Object obj) {
        this.dateTime = dateTime;
        this.obj = obj;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public Object getObj() {
        return obj;
    }
}
