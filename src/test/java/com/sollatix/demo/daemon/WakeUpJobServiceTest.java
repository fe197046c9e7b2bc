package com.sollatix.demo.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.XUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J48: the periodic wake-up job: scheduled while an account is logged in, thinning out as the phone stays quiet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WakeUpJobServiceTest {

    static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void runningServiceSchedulesTheNextWakeUp() throws Exception {
        AppHost.loggedIn("13900480001", "pw480001", null);
        Application app = AppHost.phone();
        SpCacheManager.setSplashActivityBootTime(app, System.currentTimeMillis());
        Robolectric.buildService(WakeUpJobService.class).create().startCommand(0, 1);

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(WakeUpJobService.JOB_ID);
        assertNotNull(job);
        assertEquals(WakeUpJobService.WAKEUP_INTERVAL_TIME_5M, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());
        assertTrue("a persisted job needs the boot permission", app.getPackageManager().checkPermission(
                "android.permission.RECEIVE_BOOT_COMPLETED", app.getPackageName()) == 0);
    }

    @Test
    public void wakeUpsThinOutWithQuietDaysAndStopWithoutAnAccount() throws Exception {
        AppHost.loggedIn("13900480002", "pw480002", null);
        Application app = AppHost.phone();
        WakeUpJobService service = Robolectric.buildService(WakeUpJobService.class).create().get();
        long now = System.currentTimeMillis();
        SpCacheManager.setSplashActivityBootTime(app, now - 2 * DAY);
        assertEquals(WakeUpJobService.WAKEUP_INTERVAL_TIME_20M, service.getInterval());
        SpCacheManager.setBluetoothDisconnectedTime(app, now - 4 * DAY); // the later of the two counts
        SpCacheManager.setSplashActivityBootTime(app, now - 6 * DAY);
        assertEquals(WakeUpJobService.WAKEUP_INTERVAL_TIME_1H, service.getInterval());
        SpCacheManager.setBluetoothDisconnectedTime(app, now - 6 * DAY);
        assertEquals(WakeUpJobService.WAKEUP_INITERVAL_DISABLE, service.getInterval());

        SpCacheManager.setSplashActivityBootTime(app, now);
        XUser.logout(app);
        assertEquals(WakeUpJobService.WAKEUP_INITERVAL_DISABLE, service.getInterval());
    }
}
