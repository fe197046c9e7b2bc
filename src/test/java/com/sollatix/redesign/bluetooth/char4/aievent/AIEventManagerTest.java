package com.sollatix.redesign.bluetooth.char4.aievent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.entity.UserMachs;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.redesign.watch.NetworkStateListenerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The alerts of the per-minute analysis: a minute's rate of 150+ (tachycardia) or 40 and below (bradycardia), in a
 * clean minute, goes to the server as a screen notice (again after 300 s) and to a notification at most every 3 h
 * per kind, whose tap opens the Data tab at the event's date.
 */
@RunWith(RobolectricTestRunner.class)
public class AIEventManagerTest {

    private static final String TEL = "13800000121";

    /** The alerts' memory as a new app process has it (AIEventManager keeps it for the life of the process). */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field instance = AIEventManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        BluetoothForwardService.userMachs = null;
    }

    private static void minute(int bpm, int noise, int at) {
        MinuteInfo info = new MinuteInfo();
        info.bpm = bpm;
        info.noiseRate = noise;
        AIEventManager.getInstance().process(1L, at, info);
    }

    private static List<String> noticeCodes() throws Exception {
        List<String> codes = new ArrayList<>();
        for (Object notice : stubs.server.ApiServer.shared().state().kept(TEL, "screenNotices")) {
            codes.add(String.valueOf(((Map<?, ?>) notice).get("event_code")));
        }
        return codes;
    }

    @Test
    public void ratesPastTheThresholdsAreNoticedAndNotifiedAtMostEveryThreeHours() throws Exception {
        AppHost.loggedIn(TEL, "pw121", null);
        NetworkStateListenerTest.notDoNotDisturbTime(AppHost.phone());
        UserMachs machs = new UserMachs();
        machs.setEventCheck(1);
        BluetoothForwardService.userMachs = machs;
        int t0 = (int) (System.currentTimeMillis() / 1000) - 3600;

        minute(100, 0, t0 - 60);  // normal
        minute(149, 0, t0 - 30);  // below 150
        minute(210, 25, t0 - 20); // too noisy to count
        // (a notification's id is the second it is posted at: the test lets a second pass between them)
        minute(210, 0, t0);       // code 1
        AppHost.settle(1100);
        minute(190, 0, t0 + 60);  // code 2: notified (another kind), not sent again within 300 s
        AppHost.settle(1100);
        minute(38, 0, t0 + 90);   // code 4
        AppHost.settle(1100);
        minute(215, 0, t0 + 400); // code 1 again after 300 s: sent, not notified within 3 h
        for (int i = 0; i < 100 && noticeCodes().size() < 3; i++) AppHost.settle(50);
        AppHost.settle(300);

        assertEquals(List.of("1", "4", "1"), noticeCodes());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> alerts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("payload")) alerts.add(n);
        assertEquals(3, alerts.size());
        Intent tap = shadowOf(alerts.get(0).contentIntent).getSavedIntent();
        assertEquals("com.sollatix.redesign.ui.activity.MainActivity", tap.getComponent().getClassName());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(t0 * 1000L));
        assertTrue(tap.getStringExtra("payload"), tap.getStringExtra("payload").contains(day));
    }

    /**
     * From the patch: minutes of a 160 /min ECG that a patch recorded are downloaded and analysed, and with the
     * alerts on in its binding (the server's patch data) they reach the server as screen notices and the user as a
     * notification.
     */
    @Test
    public void aFastRhythmThePatchRecordedIsNoticedAndNotified() throws Exception {
        String tel = "13800000122";
        PatchJobs.newPatch("S100000122", 3, "patch.ecg", "stubs/patch/ecg-sinus-160bpm-250hz.txt");
        try {
            AppHost.loggedIn(tel, "pw122", "S100000122");
            NetworkStateListenerTest.notDoNotDisturbTime(AppHost.phone());
            PatchJobs.bindThroughScan(AppHost.phone());
            stubs.server.ServiceState server = stubs.server.ApiServer.shared().state();
            for (int i = 0; i < 240 && server.kept(tel, "screenNotices").isEmpty(); i++) AppHost.settle(250);
            List<Object> notices = server.kept(tel, "screenNotices");
            assertTrue("screen notices: " + notices, !notices.isEmpty());
            assertEquals("150-179 /min", "3", String.valueOf(((Map<?, ?>) notices.get(0)).get("event_code")));
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            boolean notified = false;
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                notified |= n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("payload");
            }
            assertTrue("notified", notified);
        } finally {
            PatchJobs.afterJob();
        }
    }
}
