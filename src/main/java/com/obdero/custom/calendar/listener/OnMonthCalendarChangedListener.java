package com.obdero.custom.calendar.listener;

import org.joda.time.DateTime;

/**
 * {@link com.obdero.custom.calendar.calendar.MonthCalendar} 的回调
 */
public interface OnMonthCalendarChangedListener {
    /**
     * A day cell of the shown month was tapped; the time is the start of that day.
     */
    void onMonthDayClicked(DateTime clickDateTime);

    /**
     * Another month became the current page; the time is the first day of that month.
     */
    void onPagerScrollChanged(DateTime currentMonthFirstdateTime);
}
