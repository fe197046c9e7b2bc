/*
 * Drives a second-generation simulated patch through binding, presses its button, and polls the
 * stub server until the account holds a submitted event. Alongside, a local-broadcast receiver
 * keeps the highest heart rate seen in CHAR1 data. This lets the test also show that the status
 * carrying the press is not read as an out-of-range rate.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.albetra.bluetooth.library.sim.PatchAir;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.XUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** A press on a second-generation patch's button reaches the server as the user's event (u/submitEvent). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventButtonJobTest {

    /**
     * Runs after every test, whether it passed or failed, so PatchJobs.afterJob always gets its
     * turn.
     */
    @After
    public void stopForwardService() {
        PatchJobs.afterJob();
    }

    @Test
    public void aButtonPressIsSubmittedAsAnEvent() throws Exception {
        PatchJobs.newPatch("S200000131", 1);
        AppHost.loggedIn("13800000131", "pw131", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);

        int[] topRate = {0}; // the heart rate of each status, the one that carries the press among them
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                topRate[0] = Math.max(topRate[0], intent.getIntExtra("com.sollatix.HEART_RATE", 0));
            }
        }, new IntentFilter("com.sollatix.ACTION_CHAR1_DATA_AVAILABLE"));
        // The patch is found in the simulated air by the MAC the bind stored locally, so this
        // works only after bindThroughScan has completed.
        PatchAir.get().find(XUser.getLocalDevice(app).getMacAddress()).pressButton();
        List<Object> events = null;
        // Up to 200 rounds of 50 ms of settling; the loop stops at the first non-empty event list,
        // and if none arrives the list stays empty and the size check fails.
        for (int i = 0; i < 200; i++) {
            AppHost.settle(50);
            events = stubs.server.ApiServer.shared().state().kept("13800000131", "events");
            if (!events.isEmpty()) break;
        }
        // Exactly one, so a single press must not be submitted twice.
        assertEquals(1, events.size());
        assertEquals("设备记录事件", ((Map<?, ?>) events.get(0)).get("event_desc"));
        // The maximum over every status is checked, so the one carrying the press is covered; 256
        // is the bound the test sets.
        assertTrue("the event flag is not read as heart rate: " + topRate[0], topRate[0] < 256);
    }
}
