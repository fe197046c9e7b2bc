package com.albetra.smartcalendar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albetra.smartcalendar.CalendarDay;
import com.albetra.smartcalendar.controller.DefaultSilentSelectedController;

import org.junit.Test;

/**
 * Day ranges of the calendar (months are zero-based: 1 is February).
 */
public class CalendarUtilsTest {

    @Test
    public void rangerDaysCountBothEnds() {
        CalendarDay day = new CalendarDay(2024, 1, 28);
        assertEquals(1, CalendarUtils.getRangerDays(day, new CalendarDay(2024, 1, 28)));
        // 28 Feb to 1 Mar in a leap year: 28, 29, 1.
        assertEquals(3, CalendarUtils.getRangerDays(day, new CalendarDay(2024, 2, 1)));
        assertEquals(2, CalendarUtils.getRangerDays(new CalendarDay(2023, 1, 28), new CalendarDay(2023, 2, 1)));
        // Across the year end.
        assertEquals(3, CalendarUtils.getRangerDays(new CalendarDay(2025, 11, 30), new CalendarDay(2026, 0, 1)));
        // An end before the start counts nothing.
        assertTrue(CalendarUtils.getRangerDays(new CalendarDay(2024, 2, 1), day) <= 0);
    }

    @Test
    public void monthLengthsAndMonthCounts() {
        assertEquals(29, CalendarUtils.getDaysInMonth(1, 2024));
        assertEquals(28, CalendarUtils.getDaysInMonth(1, 2023));
        assertEquals(31, CalendarUtils.getDaysInMonth(11, 2026));
        // September 2025 to March 2026, both shown.
        assertEquals(7, CalendarUtils.getMonthCount(new int[]{2025, 8}, new int[]{2026, 2}));
        assertEquals(1, CalendarUtils.getMonthCount(new int[]{2026, 2}, new int[]{2026, 2}));
    }

    @Test
    public void dayArithmeticCrossesMonthEnds() {
        CalendarDay day = new CalendarDay(2024, 1, 27);
        CalendarDay later = day.afterDays(3);
        assertTrue(later.isSameDay(new CalendarDay(2024, 2, 1)));
        assertTrue(later.isAfter(day));
        assertFalse(later.isBefore(day));
        assertEquals(3, later.timeDelat(day));
        assertEquals(3, day.timeDelat(later));
    }

    @Test
    public void silentSelectionEndsAtTodayAtTheLatest() {
        CalendarDay today = CalendarUtils.getToday();
        DefaultSilentSelectedController controller = new DefaultSilentSelectedController();
        controller.setRanger(7);

        // Started two days ago: only three days exist up to today, so the range ends today.
        controller.setSlectedDay(today.afterDays(-2));
        assertTrue(controller.getSelectedEnd().isSameDay(today));

        // Started ten days ago: the full seven days fit.
        CalendarDay start = today.afterDays(-10);
        controller.setSlectedDay(start);
        assertTrue(controller.getSelectedEnd().isSameDay(start.afterDays(6)));

        // A start after today gives a one-day range.
        CalendarDay tomorrow = today.afterDays(1);
        controller.setSlectedDay(tomorrow);
        assertTrue(controller.getSelectedEnd().isSameDay(tomorrow));
    }
}
