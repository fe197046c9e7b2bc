/*
 * Sends push-message payloads to a running main screen as new intents and checks which fragment is
 * shown and which month the Data tab's calendar shows. A payload with a readable date switches
 * from the home pager to the data fragment, and a later payload moves the calendar again. A
 * payload that does not parse leaves the home pager in place. Each test logs a user in before the
 * activity is set up.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.redesign.ui.fragments.data.ECGDataFragment;
import com.sollatix.redesign.ui.fragments.homepage.HomePagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A push message's payload brings the main screen to the Data tab at the message's date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * Formatting the calendar's first day of its current month, with Locale.US for fixed digits,
     * means any date in a month yields the same string: 2025-01-10 reads back as 2025-01-01.
     */
    static String shownMonth(MainActivity main) {
        CompactCalendarView calendar = main.findViewById(R.id.compactcalendar_view);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getFirstDayOfCurrentMonth());
    }

    @Test
    public void pushPayloadOpensTheDataTabAtItsDate() throws Exception {
        AppHost.loggedIn("13900470001", "pw470001", null);
        // The start intent carries no payload, so the home pager is expected first.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        assertTrue(main.getCurrentShowFragment() instanceof HomePagerFragment);

        // newIntent hands the payload to the existing activity instance rather than a fresh one.
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra("payload", "{\"extra\":{\"date\":\"2025-03-17\"}}"));
        AppHost.settle(500);
        assertTrue(main.getCurrentShowFragment() instanceof ECGDataFragment);
        assertEquals("2025-03-01", shownMonth(main));

        // a second message while the Data tab is shown moves it to that message's date
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra("payload", "{\"extra\":{\"date\":\"2025-01-10\"}}"));
        AppHost.settle(500);
        assertEquals("2025-01-01", shownMonth(main));
    }

    @Test
    public void malformedPayloadKeepsTheCurrentTab() throws Exception {
        AppHost.loggedIn("13900470002", "pw470002", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        // The JSON stops right after "extra": and cannot parse, and the shown tab must not change.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("payload", "{\"extra\":"));
        AppHost.settle(200);
        assertTrue(main.getCurrentShowFragment() instanceof HomePagerFragment);
    }
}
