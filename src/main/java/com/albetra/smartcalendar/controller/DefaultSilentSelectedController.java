/*
 * Selects a span that starts at the tapped day. Each call replaces the start and sets the end a
 * number of days later, capped by ranger and by CalendarUtils.getRangerDays from that day to
 * today. A null day clears both.
 */
package com.albetra.smartcalendar.controller;

import com.albetra.smartcalendar.CalendarDay;
import com.albetra.smartcalendar.utils.CalendarUtils;

public class DefaultSilentSelectedController implements SelectedController {

    /**
     * Default 1 gives an offset of 0, so end equals start.
     */
    private int ranger = 1;
    private CalendarDay start, end;

    @Override
    public boolean isRanged() {
        return start != null && end != null;
    }

    @Override
    public void setRanger(int ranger) {
        this.ranger = ranger;
    }

    @Override
    public int getRanger() {
        return ranger;
    }

    @Override
    public void setSlectedDay(CalendarDay slectedDay) {
        start = slectedDay;
        if (slectedDay == null){
            end = null;
        }else{
            // The local ranger shadows the field. With this.ranger 7 and getRangerDays 3, min
            // gives 3, so the offset is 2. Results below 0 clamp to 0.
            int ranger = Math.max(0, Math.min(CalendarUtils.getRangerDays(slectedDay, CalendarUtils
                    .getToday()), this.ranger) - 1);
            end = slectedDay.afterDays(ranger);
        }
    }

    @Override
    public CalendarDay getSelectedSatrt() {
        return start;
    }

    @Override
    public CalendarDay getSelectedEnd() {
        return end;
    }

    @Override
    public boolean silentFormRanger() {
        return false;
    }

}
