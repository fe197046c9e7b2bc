/*
 * Checks two day-view rules under Robolectric: which severe levels AnalyseResultView reports as
 * drawn through its sub-icon listener, and the summary texts SummaryBasicModul derives from a
 * DayStatistic. Every assertion reads what the views rendered, not model values.
 */
package com.sollatix.redesign.ui.fragments.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.redesign.entity.DayStatistic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The rules under the day's cards: the hourly result levels and the summary arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class DayRulesTest {

    /**
     * JUnit makes a new instance per test method, so each test gets a freshly set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void hourlyResultsFlagOnlyTheDrawnSevereLevels() {
        AnalyseResultView view = new AnalyseResultView(activity);
        // A lambda can capture only effectively final locals, so the listener writes its three
        // flags into this array.
        final boolean[] shown = new boolean[3];
        view.setBottomSubIconShow((l4, l5, l6) -> {
            shown[0] = l4;
            shown[1] = l5;
            shown[2] = l6;
        });
        // [level, events, recorded minutes, heart rate, code]; an hour without recorded minutes draws nothing.
        view.setData(new Object[][]{
                {4.0, 1.0, 30.0, 80.0, "0"},
                {6.0, 1.0, 0.0, 80.0, "0"},
                {5.0, 2.0, 12.0, 90.0, "0"},
                {0.0, 0.0, 5.0, 0.0, "1"}}, new Date());
        // The flags are read only after an exact 720 x 400 measure, a layout and a draw onto a
        // bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 400);
        view.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
        // Levels 4 and 5 have recorded minutes and count; level 6 has none, so its flag stays
        // false.
        assertArrayEquals(new boolean[]{true, true, false}, shown);
    }

    @Test
    public void summaryCountsValidBeatsHoursAndExtremes() {
        SummaryBasicModul summary = new SummaryBasicModul(activity);
        DayStatistic day = new DayStatistic();
        DayStatistic.Duration duration = new DayStatistic.Duration();
        // 5399 / 3600 = 1.4997 hours, shown as 1.5.
        duration.setValidation(5399);
        day.setDuration(duration);
        DayStatistic.Beat beat = new DayStatistic.Beat();
        beat.setBeatNum(1000);
        // 988 valid beats = 1000 - 12.
        beat.setEctopicBeatNum(12);
        beat.setEctopicBeatStr("");
        day.setBeat(beat);
        day.setBpm(new int[]{130, 0, 0});
        // The slowest 38 is the smaller of the rows' fourth values (52, 38), and the fastest 170
        // is the larger of their fifth values (95, 170).
        day.setHr(new long[][]{{0, 60, 70, 52, 95}, {0, 80, 80, 38, 170}});
        summary.setDayStatistic(day);

        assertTrue(text(summary, R.id.validHeartBeat_tv).endsWith("988"));
        assertTrue(text(summary, R.id.timeLong_tv).endsWith("1.5"));
        assertTrue(text(summary, R.id.avgHr_tv).endsWith("130↑↑"));
        assertTrue(text(summary, R.id.slowestHr_tv).endsWith("38↓↓↓"));
        assertTrue(text(summary, R.id.fastestHr_tv).endsWith("170↑"));

        // a day with no heart-rate rows has no extremes to show
        day.setHr(new long[0][]);
        summary.setDayStatistic(day);
        assertTrue(text(summary, R.id.slowestHr_tv).endsWith("--"));
        assertTrue(text(summary, R.id.fastestHr_tv).endsWith("--"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
