/*
 * Turns successive day taps into a start and end day. Tapping a chosen day clears it, empty slots
 * fill start first and then end, and later taps either widen the span or move one endpoint. After
 * each call, start is never after end.
 */
package com.albetra.smartcalendar.controller;

import com.albetra.smartcalendar.CalendarDay;

/**
 * 默认日历选中控制器<br/>
 * 不做任何限制
 */
public class DefaultSelectedController implements SelectedController {

    private CalendarDay start, end;


    @Override
    public void setSlectedDay(CalendarDay slectedDay) {
        // Tapping start clears only start, so end can remain set alone until the next tap fills
        // start again.
        if (start != null && start.isSameDay(slectedDay)) {
            start = null;
            return;
        }
        if (end != null && end.isSameDay(slectedDay)) {
            end = null;
            return;
        }
        if (start == null) {
            start = slectedDay;
        } else if (end == null) {
            end = slectedDay;
        } else if (slectedDay.isBefore(start)) {
            start = slectedDay;
        } else if (slectedDay.isAfter(end)) {
            end = slectedDay;
        } else if (start.timeDelat(slectedDay) >= end.timeDelat(slectedDay)){
            end = slectedDay;
        }else{
            start = slectedDay;
        }
        // Restores the order when a slot is filled out of sequence, e.g. start is day 10 and a tap
        // on day 5 fills end, so the swap leaves start 5 and end 10.
        if (start != null && end != null && start.isAfter(end)){
            CalendarDay d = start;
            start = end;
            end = d;
        }
    }

    @Override
    public int getRanger() {
        // No range length is tracked here: getRanger reports 0 and setRanger keeps nothing.
        return 0;
    }

    @Override
    public void setRanger(int ranger) {

    }

    @Override
    public boolean isRanged() {
        return start != null && end != null;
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
