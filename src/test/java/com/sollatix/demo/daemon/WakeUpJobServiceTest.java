/*
 * Covers the wake-up service in two ways. Through the app, an automatic login that brings back a
 * bound patch starts WakeUpJobService, whose start command schedules a persisted JobScheduler job.
 * Directly, getInterval is read under different quiet periods, which run from the later of the
 * last splash start and the last Bluetooth disconnect. Two days gives 20 minutes, four gives an
 * hour, and six disables the wake-ups; a logged-out account disables them regardless.
 */
package com.sollatix.demo.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.XUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The periodic wake-up job: started by the login of an account with a patch, thinning out as the phone stays quiet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WakeUpJobServiceTest {

    static final long DAY = 24 * 60 * 60 * 1000L;

    /** The start of the wake-up service the app asked for since the last look, or null. */
    static Intent wakeUpStarted(Application app) {
        // getNextStartedService removes each start from Robolectric's queue, so starts of other
        // services met on the way are used up, and a later call only sees starts made since.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (WakeUpJobService.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    @Test
    public void autoLoginWithABoundPatchStartsTheWakeUps() throws Exception {
        AppHost.loggedIn("13900480001", "pw480001", "S100000480");
        Application app = AppHost.phone();
        // This first call also empties the queue of starts made while logging in and setting up.
        assertNull("no patch in the local account yet", wakeUpStarted(app));
        // A boot time of now leaves no quiet period, which is why the job below has the
        // five-minute interval.
        SpCacheManager.setSplashActivityBootTime(app, System.currentTimeMillis());
        LoginHelper.getInstance().autoLogin(app); // as at the app's start; the login brings the bound patch
        Intent start = null;
        // Waits up to 100 rounds of 50 ms for the login to bring back the patch and start the
        // service.
        for (int i = 0; i < 100 && start == null; i++) {
            AppHost.settle(50);
            start = wakeUpStarted(app);
        }
        assertNotNull(start);
        // Running the start command is what schedules the job read back below.
        Robolectric.buildService(WakeUpJobService.class, start).create().startCommand(0, 1);

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(WakeUpJobService.JOB_ID);
        assertNotNull(job);
        assertEquals(WakeUpJobService.WAKEUP_INTERVAL_TIME_5M, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());
        // 0 is PackageManager.PERMISSION_GRANTED.
        assertTrue("a persisted job needs the boot permission", app.getPackageManager().checkPermission(
                "android.permission.RECEIVE_BOOT_COMPLETED", app.getPackageName()) == 0);
    }

    @Test
    public void wakeUpsThinOutWithQuietDaysAndStopWithoutAnAccount() throws Exception {
        AppHost.loggedIn("13900480002", "pw480002", null);
        Application app = AppHost.phone();
        // Created but never started, so only getInterval is exercised, reading the stored times on
        // each call.
        WakeUpJobService service = Robolectric.buildService(WakeUpJobService.class).create().get();
        long now = System.currentTimeMillis();
        SpCacheManager.setSplashActivityBootTime(app, now - 2 * DAY);
        assertEquals(WakeUpJobService.WAKEUP_INTERVAL_TIME_20M, service.getInterval());
        SpCacheManager.setBluetoothDisconnectedTime(app, now - 4 * DAY); // the later of the two counts
        SpCacheManager.setSplashActivityBootTime(app, now - 6 * DAY);
        // The disconnect four days ago is later than the boot six days ago, so the quiet period is
        // four days.
        assertEquals(WakeUpJobService.WAKEUP_INTERVAL_TIME_1H, service.getInterval());
        SpCacheManager.setBluetoothDisconnectedTime(app, now - 6 * DAY);
        // With both times six days back the quiet period is six days.
        assertEquals(WakeUpJobService.WAKEUP_INITERVAL_DISABLE, service.getInterval());

        SpCacheManager.setSplashActivityBootTime(app, now);
        XUser.logout(app);
        // A boot time of now would mean no quiet period, so the disabled result comes from the
        // logout alone.
        assertEquals(WakeUpJobService.WAKEUP_INITERVAL_DISABLE, service.getInterval());
    }
}
