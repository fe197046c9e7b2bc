/*
 * Supplies a window of months ending at the current month and starting six months earlier, each
 * held as {year, zero-based month}. The window is computed once in the constructor from the clock
 * at that moment. init then scrolls the given RecyclerView to the window's end.
 */
package com.albetra.smartcalendar.controller;

import android.support.v7.widget.RecyclerView;

import com.albetra.smartcalendar.utils.CalendarUtils;

import java.util.Calendar;
import java.util.Locale;

public class DefaultShowController implements ShowController {

    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * The arrays are returned as they are, so callers share them with this controller.
     */
    private int[] fromYearMonth = new int[2];
    private int[] toYearMonth = new int[2];

    /**
     * Months are zero-based Calendar.MONTH values. For example, month 8 gives month 2 of the same
     * year, and month 2 gives month 8 of the previous year.
     */
    public DefaultShowController(){
        toYearMonth[0] = calendar.get(Calendar.YEAR);
        toYearMonth[1] = calendar.get(Calendar.MONTH);
        // Boundary case: month 6 gives month 0 of the same year, while month 5 gives month 11 of
        // the previous year.
        if (toYearMonth[1] >= 6){
            fromYearMonth[0] = toYearMonth[0];
            fromYearMonth[1] = toYearMonth[1] - 6;
        }else{
            fromYearMonth[0] = toYearMonth[0] -1;
            fromYearMonth[1] = toYearMonth[1] + 6;
        }
    }

    @Override
    public int[] fromYearMonth() {
        return fromYearMonth;
    }

    @Override
    public int[] toYearMonth() {
        return toYearMonth;
    }

    @Override
    public void init(RecyclerView cv) {
        // Index getMonthCount(from, to) - 1 is the last position when the list holds that many
        // months, so the view opens on the current month.
        cv.scrollToPosition(CalendarUtils.getMonthCount(fromYearMonth, toYearMonth) - 1);
    }

}
