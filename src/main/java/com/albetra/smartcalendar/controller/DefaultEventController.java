/*
 * Keeps at most one event per calendar day in a LongSparseArray keyed by
 * CalendarDay.getTimeInDay(), so adding, removing and lookup all derive the same long key from the
 * day.
 */
package com.albetra.smartcalendar.controller;

import android.util.LongSparseArray;

import com.albetra.smartcalendar.CalendarDay;

/**
 * 默认日历事件控制器<br/>
 * 使用{@link LongSparseArray} 实现
 */
public class DefaultEventController<Event> implements EventController<Event> {

    private LongSparseArray<Event> events = new LongSparseArray<>();

    @Override
    public void addEvent(CalendarDay keyDay, Event event) {
        long time = keyDay.getTimeInDay();
        // Any entry already under this key is dropped before appending, so a day never holds two
        // events and the new one replaces the old.
        events.remove(time);
        events.append(time, event);
    }

    @Override
    public void removeEvent(CalendarDay keyDay) {
        long time = keyDay.getTimeInDay();
        events.remove(time);
    }

    @Override
    public Event getEvent(CalendarDay keyDay) {
        // Yields null for a day with no stored event.
        return events.get(keyDay.getTimeInDay(), null);
    }
}
