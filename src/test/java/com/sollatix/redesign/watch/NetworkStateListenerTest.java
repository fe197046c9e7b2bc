/*
 * Checks, under Robolectric, that the running app registers a network listener for connectivity
 * broadcasts and a patch connection-state receiver, and that KeepAliveReceiver is declared in the
 * manifest. It then sends fake Wi-Fi broadcasts and watches what the app shows. In the first test,
 * after a connected broadcast, a disconnect makes a DataAnaliedWatcher data exception post
 * notification 103. A reconnect makes the same call post nothing. In the second test, with a bound
 * patch and an unsent hour-long part stored, a disconnect shows a toast. Each test calls
 * notDoNotDisturbTime first, so the quiet hours never cover the run.
 */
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
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.daemon.KeepAliveReceiver;
import com.sollatix.demo.db.local.LocalECGPartSegmentSQLManager;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.XUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The receivers as registered, and the watchers the network listener starts and stops. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NetworkStateListenerTest {

    /**
     * Both the detailed and the coarse state follow the flag, the type is Wi-Fi, the subtype is 0
     * and the info is marked available, so a receiver sees one consistent state.
     */
    public static Intent connectivity(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // EXTRA_NETWORK_INFO is the extra that a receiver of CONNECTIVITY_ACTION reads the
        // NetworkInfo from.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    /**
     * Resolves the intent against the package manager to find declared receivers rather than
     * runtime-registered ones. setPackage changes the passed intent itself, so callers should hand
     * in a fresh intent.
     */
    static List<String> manifestReceivers(Application app, Intent intent) {
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /** Outside the do-not-disturb hours, whatever the time of the run. */
    public static void notDoNotDisturbTime(Application app) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The modulo comes before the multiply, so the window runs from hour+2 to hour+3, passed
        // as hour times 60. For example, a run at 22:xx gives 0 and 60, and one at 10:xx gives 720
        // and 780; either way the current hour falls outside it.
        SpCacheManager.setUndisturbTime(app, (hour + 2) % 24 * 60, (hour + 3) % 24 * 60);
    }

    @Test
    public void networkLossStartsTheDataWatcherAndItsReturnStopsIt() throws Exception {
        Application app = AppHost.phone();
        AppHost.grantUsualPermissions();
        notDoNotDisturbTime(app);
        // Both flags are OR-ed over every registered wrapper, so the order of registration does
        // not matter and one wrapper is enough to satisfy each.
        boolean registered = false, connectState = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof NetworkStateListener
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectState |= wrapper.broadcastReceiver instanceof DeviceConnectStateReceiver
                    && wrapper.intentFilter.hasAction(DeviceConnectStateReceiver.DEVICE_CONNECT_STATE_ACTION);
        }
        assertTrue("the app registers the network listener at start", registered);
        assertTrue("and the patch's connection state receiver", connectState);
        // KeepAliveReceiver is checked by an explicit-class query of the manifest, because it is
        // not among the receivers registered at run time.
        assertTrue(manifestReceivers(app, new Intent().setClass(app, KeepAliveReceiver.class))
                .contains(KeepAliveReceiver.class.getName()));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(connectivity(true)); // the listener's first broadcast only arms it
        AppHost.settle(100);
        // The disconnect must come after the arming broadcast, or the listener would not react to
        // it.
        app.sendBroadcast(connectivity(false));
        AppHost.settle(100);
        // The exception is raised while the network is down, so the watcher the listener started
        // should answer with notification id 103 and the data-abnormal text.
        DataAnaliedWatcher.getInstance().notifyDataException(0);
        Notification shown = shadowOf(notifications).getNotification(103);
        assertEquals(app.getString(R.string.bdac_check_data_abnor), shadowOf(shown).getContentText().toString());

        // Clears the earlier notification, so the null check below only sees what happens after
        // the reconnect.
        notifications.cancelAll();
        app.sendBroadcast(connectivity(true));
        AppHost.settle(100);
        DataAnaliedWatcher.getInstance().notifyDataException(0);
        // Null under id 103 after the same call shows the reconnect stopped the watcher.
        assertNull(shadowOf(notifications).getNotification(103));
    }

    /**
     * Runs after both tests, including the first, which never creates a patch.
     */
    @After
    public void patchBack() {
        PatchJobs.afterJob();
    }

    @Test
    public void networkLossWithAnHourOfPartsUnsentWarnsOfThem() throws Exception {
        AppHost.loggedIn("13900480011", "pw480011", null);
        Application app = AppHost.phone();
        notDoNotDisturbTime(app);
        PatchJobs.newPatch("S100000481", 0); // nothing recorded yet: the parts below are all there is to send
        PatchJobs.bindThroughScan(app);
        // Polls at most 200 times with 50 ms settles, up to 10 000 ms, until the forward service
        // reports a real connection. The assertion after it fails if it never does.
        for (int i = 0; i < 200 && !BluetoothForwardService.isRealConnected(); i++) AppHost.settle(50);
        assertTrue(BluetoothForwardService.isRealConnected());
        User user = XUser.getLocalUser(app);
        // Times are kept in whole seconds, as the part's start and end strings are written from
        // this value.
        long now = System.currentTimeMillis() / 1000;
        ECGPartSegment part = new ECGPartSegment(); // an hour of recording downloaded, not yet uploaded
        part.setUserId(user.getUserId());
        part.setDeviceSn(user.getBleDevice().getSn());
        // Starts the part 3600 s before now, so the stored span is exactly one hour.
        part.setStartTime(String.valueOf(now - 3600));
        part.setEndTime(String.valueOf(now));
        // The insert result is only required to be non-negative.
        assertTrue(LocalECGPartSegmentSQLManager.getInstance().insert(part, false) >= 0);

        app.sendBroadcast(connectivity(true)); // arms the listener
        AppHost.settle(100);
        app.sendBroadcast(connectivity(false));
        // The expected text is the resource formatted with 61, which the app must derive from the
        // one stored part. The loop then waits for it up to 100 times 50 ms.
        String notice = app.getString(R.string.data_no_upload_tip, 61); // the app in front: a toast, not a notification
        for (int i = 0; i < 100 && !ShadowToast.showedToast(notice); i++) AppHost.settle(50);
        assertTrue(ShadowToast.showedToast(notice));
    }
}
