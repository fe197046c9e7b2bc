package com.sollatix.redesign.ui.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.ui.activity.bluetoothselection.BindJobTest;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.redesign.ui.activity.MainActivity;
import com.sollatix.redesign.ui.activity.THRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The home tab (MainActivity tab 0) of a logged-in user whose patch is bound: the real-time ECG and heart rate,
 * and the target-heart-rate session of the record card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {

    /** Logged in, the patch bound through the app's bind screen (BindJobTest) and connected by the forward service. */
    static Application loggedInConnected(String tel) throws Exception {
        Application app = AppHost.phone();
        AppHost.grantUsualPermissions();
        AppHost.loggedIn(tel, "pw" + tel.substring(tel.length() - 3), null);
        BindJobTest.bindThroughScan(app);
        for (int i = 0; i < 100 && !BluetoothForwardService.isRealConnected(); i++) AppHost.settle(100);
        assertTrue("patch connected", BluetoothForwardService.isRealConnected());
        return app;
    }

    static int shownRate(TextView view) {
        Matcher m = Pattern.compile("^(\\d+)").matcher(view.getText());
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    @Test
    public void homeTabDrawsThePatchEcgAndItsHeartRateForTheTargetZoneSession() throws Exception {
        loggedInConnected("13800000161");
        MainActivity main = AppHost.start(MainActivity.class, null);
        TextView rateView = null;
        for (int i = 0; i < 300 && (rateView == null || shownRate(rateView) < 0); i++) {
            AppHost.settle(100);
            rateView = main.findViewById(R.id.realAvgHeartBeat);
        }

        assertTrue("real time on", AppContext.isMainAtFront);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_ecg_realtime_info).getVisibility());
        int rate = shownRate(rateView);
        System.out.println("home: " + AppHost.texts(main.findViewById(R.id.recyclerview_homepage)));
        assertTrue("rate " + rate, rate >= 60 && rate <= 90);
        rateStaysShown(main, 72); // a minute of the clean rhythm (many noise windows of 3 x 250 points)
        assertEquals("no noise banner", View.GONE, main.findViewById(R.id.noiseShow).getVisibility());
        assertEquals("no warning", View.GONE, main.findViewById(R.id.tv_warning).getVisibility());

        targetHeartRateSessionCountsTheLiveBeatsInTheZone(main);

        main.findViewById(R.id.mySelf).performClick();
        AppHost.settle(500);
        assertFalse("real time off when hidden", AppContext.isMainAtFront);
    }

    /** The real-time ECG at a fast rhythm: the patch's 160 a minute stays on the label too. */
    @Test
    public void homeTabKeepsAFastRateShown() throws Exception {
        PatchJobs.newPatch("S100000163", 0, "patch.ecg", "stubs/patch/ecg-sinus-160bpm-250hz.txt");
        try {
            loggedInConnected("13800000163");
            MainActivity main = AppHost.start(MainActivity.class, null);
            for (int i = 0; i < 300 && shownRate(main.findViewById(R.id.realAvgHeartBeat)) < 0; i++) AppHost.settle(100);
            rateStaysShown(main, 160);
        } finally {
            PatchJobs.afterJob();
        }
    }

    /** A minute of live ECG: the label shows about {@code bpm} all along (never the chart's reset "-- --"). */
    private static void rateStaysShown(MainActivity main, int bpm) {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            AppHost.settle(100);
            int rate = shownRate(main.findViewById(R.id.realAvgHeartBeat));
            assertTrue("rate " + rate, Math.abs(rate - bpm) <= 15);
        }
    }

    /** In the same run (one patch link per run): the record card's one-hour target-heart-rate session. */
    private static void targetHeartRateSessionCountsTheLiveBeatsInTheZone(MainActivity main) throws Exception {
        android.support.v7.widget.RecyclerView cards = main.findViewById(R.id.recyclerview_homepage);
        for (int i = 0; i < 100 && main.findViewById(R.id.sport_record) == null; i++) {
            AppHost.settle(100);
            if (i > 20) cards.scrollBy(0, 60); // the user scrolls down to the record card
        }
        main.findViewById(R.id.sport_record).performClick();

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        THRActivity thr = AppHost.start(THRActivity.class, asked.intent);
        thr.findViewById(R.id.custom_btn).performClick();
        ((EditText) thr.findViewById(R.id.thr_set_edit1)).setText("90");  // the user's own zone
        ((EditText) thr.findViewById(R.id.thr_set_edit2)).setText("50");
        thr.findViewById(R.id.submit).performClick();
        thr.findViewById(R.id.startSport).performClick();
        assertTrue(thr.isFinishing());
        Intent result = shadowOf(thr).getResultIntent();
        assertEquals(90, result.getIntExtra("thrMax", 0));
        assertEquals(50, result.getIntExtra("thrMin", 0));

        shadowOf(main).receiveResult(asked.intent, shadowOf(thr).getResultCode(), result);
        TextView share = main.findViewById(R.id.thr_tv);
        for (int i = 0; i < 100 && share.getText().length() == 0; i++) AppHost.settle(100);
        AppHost.settle(2000);
        System.out.println("in zone: " + share.getText());
        int rate = shownRate(main.findViewById(R.id.realAvgHeartBeat));
        assertTrue("session rate " + rate, rate >= 60 && rate <= 90);
        // the patch's rhythm (about 72 a minute) stays in the zone
        assertEquals("100.00%", share.getText().toString());
    }
}
