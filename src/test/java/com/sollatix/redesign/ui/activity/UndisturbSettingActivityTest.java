/*
 * Robolectric test of do-not-disturb against a simulated patch. The patch is bound and connected
 * before the settings screen opens, and the LED times it reports appear in the cache and on the
 * screen. A new start hour is picked through the picker dialog and the switch is turned off. The
 * patch is then queried directly. The helpers find dialog widgets by walking the view tree, read
 * the LED setting from the patch, and poll a condition in 50 ms settles.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obdero.custom.widget.CellEachView;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.command.LedSettingReadCommand;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Do-not-disturb: the patch's LED times read from it on the way in, then changed on it from the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UndisturbSettingActivityTest {

    /** Picks {@code value} on the first wheel of the picker dialog on top and submits it. */
    static void pick(int value) {
        // The picker is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Slot 0 is the first NumberPicker and slot 1 is the view labelled with the platform's OK
        // text.
        View[] found = new View[2];
        find(dialog.getWindow().getDecorView(), dialog.getContext().getString(android.R.string.ok), found);
        ((NumberPicker) found[0]).setValue(value);
        found[1].performClick();
    }

    private static void find(View view, String ok, View[] found) {
        // Only the first picker met in depth-first order is kept.
        if (view instanceof NumberPicker && found[0] == null) found[0] = view;
        // Every match overwrites the slot, so the last OK-labelled text view in tree order is the
        // one clicked.
        if (view instanceof TextView && ok.contentEquals(((TextView) view).getText())) found[1] = view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), ok, found);
        }
    }

    static int[] readFromPatch() {
        // A one-element array, because the callback lambda can only write through an effectively
        // final reference.
        int[][] answer = new int[1][];
        BluetoothStewarder.excuteCommand(new LedSettingReadCommand((status, begin, end) -> answer[0] = new int[]{status, begin, end}));
        // Returns null if the patch has not answered within 100 rounds.
        for (int i = 0; i < 100 && answer[0] == null; i++) AppHost.settle(50);
        return answer[0];
    }

    static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 200 rounds of 50 ms, then asserted, so a timeout fails as an assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) AppHost.settle(50);
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void stopForwardService() {
        PatchJobs.stopForwardService();
    }

    @Test
    public void ledTimesReadFromThePatchAndWrittenToIt() throws Exception {
        AppHost.loggedIn("13900370001", "pw370001", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        // The connection must be up before the screen opens, because the screen reads the times
        // from the patch on the way in.
        waitFor(BluetoothForwardService::isRealConnected);

        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.cell_undisturb).performClick();
        UndisturbSettingActivity screen = AppHost.open(settings, UndisturbSettingActivity.class);
        // the patch's own setting: LED off from 22:00 to 8:00
        assertArrayEquals(new int[]{22 * 60, 8 * 60}, SpCacheManager.getUndisturbTime(app));
        assertTrue(AppHost.texts(screen.findViewById(R.id.cell_undisturb_start_time)).contains("22:00"));
        assertTrue(AppHost.texts(screen.findViewById(R.id.cell_undisturb_end_time)).contains("8:00"));
        List<String> rows = AppHost.texts(screen.getWindow().getDecorView());
        // The start-time label must come before the end-time label in the screen's text order.
        assertTrue(rows.toString(), rows.contains("开始时间") && rows.indexOf("开始时间") < rows.indexOf("结束时间"));

        screen.findViewById(R.id.cell_undisturb_start_time).performClick();
        // Hour 21 is stored as minutes of the day: 21 × 60 = 1260.
        pick(21);
        waitFor(() -> SpCacheManager.getUndisturbTime(app)[0] == 21 * 60);
        AppHost.settle(600); // the switch takes a user's change 500 ms after the last one
        ((CellEachView) screen.findViewById(R.id.cell_undisturb)).getCellSwitch().performClick();
        // Turning the switch off clears the cached disturb status.
        waitFor(() -> !SpCacheManager.getDisturbStatus(app));
        // With the switch off, the time cells are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.cell_undisturb_start_time).getVisibility());

        // The patch answers status 0 (off), start 1260 and end 480: the new start, with the end it
        // reported before.
        assertArrayEquals(new int[]{0, 21 * 60, 8 * 60}, readFromPatch()); // kept by the patch
        assertFalse(screen.isFinishing());
    }
}
