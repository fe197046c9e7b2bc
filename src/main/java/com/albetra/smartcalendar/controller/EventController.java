/*
 * Contract for storing, removing and fetching one event of a generic type per CalendarDay.
 */
package com.albetra.smartcalendar.controller;

import com.albetra.smartcalendar.CalendarDay;

/**
 * 日历事件控制器
 */
public interface EventController<Event> {

    void addEvent(CalendarDay keyDay, Event event);

    void removeEvent(CalendarDay keyDay);

    Event getEvent(CalendarDay keyDay);
}
