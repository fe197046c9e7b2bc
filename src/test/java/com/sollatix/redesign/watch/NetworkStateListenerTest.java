package com.sollatix.redesign.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.daemon.KeepAliveReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J48: the receivers as registered, and the watchers the network listener starts and stops. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NetworkStateListenerTest {

    static Intent connectivity(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    static List<String> manifestReceivers(Application app, Intent intent) {
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /** Outside the do-not-disturb hours, whatever the time of the run. */
    static void notDoNotDisturbTime(Application app) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SpCacheManager.setUndisturbTime(app, (hour + 2) % 24 * 60, (hour + 3) % 24 * 60);
    }

    @Test
    public void networkLossStartsTheDataWatcherAndItsReturnStopsIt() throws Exception {
        Application app = AppHost.phone();
        AppHost.grantUsualPermissions();
        notDoNotDisturbTime(app);
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof NetworkStateListener
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue("the app registers the network listener at start", registered);
        assertTrue(manifestReceivers(app, new Intent(DeviceConnectStateReceiver.DEVICE_CONNECT_STATE_ACTION))
                .contains(DeviceConnectStateReceiver.class.getName()));
        assertTrue(manifestReceivers(app, new Intent().setClass(app, KeepAliveReceiver.class))
                .contains(KeepAliveReceiver.class.getName()));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(connectivity(true)); // the listener's first broadcast only arms it
        AppHost.settle(100);
        app.sendBroadcast(connectivity(false));
        AppHost.settle(100);
        DataAnaliedWatcher.getInstance().notifyDataException(0);
        Notification shown = shadowOf(notifications).getNotification(103);
        assertEquals(app.getString(R.string.bdac_check_data_abnor), shadowOf(shown).getContentText().toString());

        notifications.cancelAll();
        app.sendBroadcast(connectivity(true));
        AppHost.settle(100);
        DataAnaliedWatcher.getInstance().notifyDataException(0);
        assertNull(shadowOf(notifications).getNotification(103));
    }
}
