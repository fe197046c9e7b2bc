/*
 * Drives the battery-low watcher directly with readings and checks the notification with id 104. A
 * reading of -1 arms the watcher, and 50 posts nothing. A reading of 18 posts a notice that can be
 * swiped away. A second low reading without rearming posts nothing, and after another -1 the next
 * low reading posts again. Do-not-disturb time is turned off and the main screen is marked as not
 * in front before any reading.
 */
package com.sollatix.redesign.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The low-battery notice: at 20 % or less, once an hour, again after the patch reconnects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BatteryLowWatcherTest {

    @Test
    public void lowBatteryIsNoticedOnceUntilRearmed() throws Exception {
        Application app = AppHost.phone();
        NetworkStateListenerTest.notDoNotDisturbTime(app);
        AppContext.isMainAtFront = false;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The watcher comes from the factory's shared instance, so its armed state carries from
        // one call to the next within the test.
        BatteryLowWatcher watcher = WatcherFactory.getInstance().getBatteryLowWatcher();

        watcher.notifyBatteryLow(-1); // a new reading session arms it
        watcher.notifyBatteryLow(50);
        assertNull(shadowOf(notifications).getNotification(104));
        watcher.notifyBatteryLow(18);
        assertNotNull(shadowOf(notifications).getNotification(104));
        // A zero result of the flags AND FLAG_ONGOING_EVENT means the notice is not ongoing, so it
        // can be dismissed.
        assertEquals("it can be swiped away", 0, shadowOf(notifications).getNotification(104).flags & Notification.FLAG_ONGOING_EVENT);

        // cancelAll clears the posted notices, so the next null check sees only notices posted
        // after it.
        notifications.cancelAll();
        watcher.notifyBatteryLow(15); // within the hour: no second notice
        assertNull(shadowOf(notifications).getNotification(104));
        // A second -1, as at the start of a reading session, arms the watcher again, so the same
        // 15 reading now posts.
        watcher.notifyBatteryLow(-1);
        watcher.notifyBatteryLow(15);
        assertNotNull(shadowOf(notifications).getNotification(104));
    }
}
