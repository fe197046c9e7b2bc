/*
 * Converts one ReportEntity into a calendar Event and checks its time, its two ring angles and
 * that it carries the report. The ring angles are durations as a share of a 24-hour day, in
 * degrees. A start time without a clock part throws ParseException.
 */
package com.sollatix.demo.contract.historyECG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.sollatix.demo.entity.ReportEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The calendar's report days: a day's report becomes an event at its first record, with rings for its durations. */
@RunWith(RobolectricTestRunner.class)
public class ReportECGPresenterImplTest {

    @Test
    public void aReportDayIsAnEventWithRingsForRecordedAndValidTime() throws Exception {
        ReportEntity report = new ReportEntity();
        report.setEcgStartTime("2026-12-03 08:30:00");
        report.setRecordDuration(6 * 3600);   // a quarter of the day
        report.setValidDuration(2 * 3600);    // a twelfth

        // No view is given; the conversion needs none for this.
        Event event = new ReportECGPresenterImpl(null).convertReportToEventV2(report);

        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2026-12-03 08:30:00").getTime(),
                event.getTimeInMillis());
        // 21600 s / 86400 s × 360° = 90, and 7200 s / 86400 s × 360° = 30.
        assertEquals(90, event.getFirstRingAngle());
        assertEquals(30, event.getSecondRingAngle());
        assertSame(report, event.getData());
    }

    @Test(expected = java.text.ParseException.class)
    public void aReportWithoutAStartTimeCannotBePlaced() throws Exception {
        ReportEntity report = new ReportEntity();
        // The date alone, without the time of day, does not match the date-time pattern the
        // conversion parses with, so it throws.
        report.setEcgStartTime("2026-12-03");
        new ReportECGPresenterImpl(null).convertReportToEventV2(report);
    }
}
