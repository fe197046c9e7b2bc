/*
 * Drives the hand-held screen end to end in one Robolectric test against a simulated patch, with a
 * logged-in user and a patch bound through scanning. Waits use polling loops bounded by a count
 * around AppHost.settle, and each loop is followed by an assertion, so a timeout reports the state
 * that was seen. The after hook stops PatchJobs' forward service so the next test starts without
 * it.
 */
package com.belreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetra.bluetooth.library.sim.PatchAir;
import com.albetra.bluetooth.library.sim.SimulatedPatch;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.XUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The hand-held mode on a bound patch: live ECG, the electrode-off tip ending a quick recording, a quick
 * recording kept in a file, the finish dialog's share (the person's details asked, the picture drawn and shared),
 * and the record list opening the recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HandHolderFragmentTest {

    @After
    public void stopForwardService() {
        PatchJobs.stopForwardService();
    }

    /** Runs the main looper {@code factor} times faster than real time (the patch keeps streaming in real time). */
    private static void fastSettle(long millis, int factor) {
        // Real time is divided by factor while each pass advances the looper by factor times 20
        // ms; settling 1000 ms at factor 5 takes about 200 ms of real time yet moves the looper
        // clock by about 1000 ms.
        long end = System.currentTimeMillis() + millis / factor;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20L * factor));
            AppHost.settle(20);
        }
    }

    @Test
    public void recordsQuicklySharesAndReopensTheRecording() throws Exception {
        PatchAir.replace();
        AppHost.loggedIn("13900460001", "pw460001", "S100000046");
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        HandHolderActivity hand = AppHost.start(HandHolderActivity.class, new Intent());
        TextView rate = hand.findViewById(R.id.tv_heart_rate);
        // Polls up to 200 times 50 ms, about 10 s, until the rate text is all digits.
        for (int i = 0; i < 200 && !rate.getText().toString().matches("\\d+"); i++) AppHost.settle(50);
        assertTrue("live heart rate: " + rate.getText(), rate.getText().toString().matches("\\d+"));
        View tip = hand.findViewById(R.id.electrodeOffTip);
        AppHost.settle(3000); // status reports every second
        assertEquals(View.GONE, tip.getVisibility()); // electrodes on

        // the electrodes come off during a fast recording: the tip shows and the recording ends; back on, it goes
        SimulatedPatch patch = PatchAir.get().find(XUser.getLocalDevice(app).getMacAddress());
        TextView fast = hand.findViewById(R.id.fastRecordTv);
        hand.findViewById(R.id.fastRecordContainer).performClick();
        // The countdown starts at 30 seconds.
        assertEquals(hand.getString(R.string.remain_time_long, 30), fast.getText().toString());
        patch.electrodesOff(true);
        for (int i = 0; i < 100 && tip.getVisibility() != View.VISIBLE; i++) AppHost.settle(50);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The text returning to the idle label shows that the recording stopped.
        assertEquals(hand.getString(R.string.fast_record), fast.getText().toString());
        patch.electrodesOff(false);
        for (int i = 0; i < 100 && tip.getVisibility() != View.GONE; i++) AppHost.settle(50);
        assertEquals(View.GONE, tip.getVisibility());

        hand.findViewById(R.id.fastRecordContainer).performClick(); // 30 s, counted down on the looper's clock
        Dialog next = null;
        // Up to 60 passes of about one looper second each, more than the 30 s countdown needs.
        for (int i = 0; i < 60 && !(next instanceof RecordFinishNextStepDialog); i++) {
            fastSettle(1000, 5);
            next = ShadowDialog.getLatestDialog();
        }
        assertTrue("the finish dialog", next instanceof RecordFinishNextStepDialog);
        ListView steps = next.findViewById(R.id.fastRecordList);
        // Position 1 of the step list is the save-and-share entry.
        steps.performItemClick(null, 1, 1); // save and share
        AppHost.settle(100);
        Dialog person = ShadowDialog.getLatestDialog();
        assertTrue(person instanceof PersonInfoEditDialog);
        person.findViewById(R.id.confirm_btn).performClick();
        Intent share = null;
        for (int i = 0; i < 200 && share == null; i++) {
            AppHost.settle(50);
            // The chooser may be started from the application or from the activity, so both
            // shadows are checked.
            share = shadowOf(app).getNextStartedActivity();
            if (share == null) share = shadowOf(hand).getNextStartedActivity();
        }
        assertNotNull("the picture is shared", share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        hand.findViewById(R.id.fastRecordListContainer).performClick();
        AppHost.settle(100);
        FastRecordListDialog list = (FastRecordListDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.findViewById(R.id.fastRecordList);
        // Only one row is listed: the recording ended by the electrode-off tip does not appear.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        FastRecordActivity record = AppHost.open(hand, FastRecordActivity.class);
        String path = record.getIntent().getStringExtra(FastRecordListDialog.ABSOLUTEPATH);
        // The file must hold more than 2 * 250 = 500 bytes.
        assertTrue("samples kept: " + new File(path).length(), new File(path).length() > 2 * 250);
        // Waits while the chart view exists but has no data yet, up to 100 times 50 ms.
        for (int i = 0; i < 100 && record.findViewById(R.id.cardiogramChartView) != null
                && ((com.albetra.luckychart.charts.ECGChartView) record.findViewById(R.id.cardiogramChartView)).getChartData() == null; i++) {
            AppHost.settle(50);
        }
        assertNotNull(((com.albetra.luckychart.charts.ECGChartView) record.findViewById(R.id.cardiogramChartView)).getChartData());
    }
}
