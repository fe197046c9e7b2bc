/*
 * Drives MainActivity's home tab under Robolectric through the states of its status area: no bound
 * patch, Bluetooth off with no network, low storage, an ongoing patch download, the analysis row,
 * upload progress, yesterday's event banner and the connect-error dialog after a lost link. Each
 * test sets up the account and device state through AppHost, PatchJobs and Robolectric shadows,
 * before or after starting the activity. It then polls with AppHost.settle until the expected view
 * state appears and asserts on it. The home and waitText helpers are shared by the tests, and
 * PatchJobs.afterJob runs after each one.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.redesign.ui.activity.MainActivity;

import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.ui.fragments.data.ECGDataFragment;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ProgressBar;

import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.FFDateUtils;
import com.obdero.custom.widget.LinkStateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The home status line of an account with no patch bound and its "start bind" action; yesterday's event banner
 * and the totals; Bluetooth off / no network, low storage; the download, analysis and upload progress; the
 * connect-error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeStatusJobTest {

    /**
     * Runs after every test, even one that failed an assertion, so the PatchJobs cleanup is never
     * skipped.
     */
    @After
    public void stopForwardService() {
        PatchJobs.afterJob();
    }

    /**
     * Returns the first HomePagerFragment among the support fragment manager's fragments; throwing
     * AssertionError instead of returning null makes a missing home tab fail the test with a clear
     * message.
     */
    static HomePagerFragment home(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePagerFragment) return (HomePagerFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    /**
     * Polls up to 200 settles of 50 ms for an exact text match, then asserts, so a timeout fails
     * showing both the expected and the actual text; contentEquals lets the String be compared
     * with the view's CharSequence.
     */
    static void waitText(TextView view, String text) {
        for (int i = 0; i < 200 && !text.contentEquals(view.getText()); i++) AppHost.settle(50);
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void withoutABoundPatchTheStatusLineOffersTheBind() throws Exception {
        // A null third argument logs in an account with no patch, which the status line must
        // report.
        AppHost.loggedIn("13800000171", "pw171", null);
        MainActivity main = AppHost.start(MainActivity.class, null);
        TextView status = main.findViewById(R.id.tv_notification);
        String noPatch = main.getString(R.string.account_no_bind_cardGuard);
        for (int i = 0; i < 100 && !noPatch.contentEquals(status.getText()); i++) AppHost.settle(50);
        assertEquals(noPatch, status.getText().toString());

        TextView action = main.findViewById(R.id.btn_notification);
        assertEquals(main.getString(R.string.start_bind), action.getText().toString());
        // The started activity is polled for, as it may appear only after AppHost.settle runs the
        // app's pending work.
        action.performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppHost.settle(50);
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the account has no patch on the server either: the bind screen opens", next);
        // Only the presence of a started activity is asserted; its class name is just printed.
        System.out.println("opened: " + next.getComponent().getClassName());
    }

    @Test
    public void yesterdaysEventBannerAndTheTotals() throws Exception {
        AppHost.loggedIn("13800000172", "pw172", "ECG20240001");
        // Epoch seconds one day back, so the uploaded record falls on yesterday.
        long start = System.currentTimeMillis() / 1000 - 86400;
        // a 3-minute record at 100 bpm yesterday, through the app's upload (DataJobsTest's helper), and the app's
        // own reminder of a too fast rate in it
        com.sollatix.redesign.ui.fragments.data.DataJobsTest.upload(1L, start, 3, 100, "2.9.1");
        // The notice's time, start + 20, lies inside the 3-minute record.
        RetrofitManger.saveScreenNotice(1, (int) (start + 20));
        AppHost.settle(500);

        MainActivity main = AppHost.start(MainActivity.class, null);
        View banner = main.findViewById(R.id.lastDayEventWatcher);
        for (int i = 0; i < 100 && banner.getVisibility() != View.VISIBLE; i++) AppHost.settle(50);
        String shown = String.join("|", AppHost.texts(banner));
        // The banner's texts are joined with '|' so that a failure message shows everything it
        // displayed.
        assertTrue(shown, shown.contains("(≥200)"));
        // total beats and time (the last card): 300 beats in 0 days 0 hours 3 minutes
        android.support.v7.widget.RecyclerView cards = main.findViewById(R.id.recyclerview_homepage);
        // The totals sit on the last card, which must be scrolled into view before its views are
        // bound.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        AppHost.settle(1000);
        // 3 minutes at 100 bpm gives 300 beats; a Chinese locale formats the count in
        // ten-thousands, thousands and hundreds instead.
        assertEquals(com.sollatix.demo.utils.AppUtils.isZh(main) ? "0万 0千 3百 " : "300", ((TextView) main.findViewById(R.id.tv_total_heart)).getText().toString());
        assertEquals("0" + main.getString(R.string.day) + "0" + main.getString(R.string.hour) + "3" + main.getString(R.string.minute),
                ((TextView) main.findViewById(R.id.tv_history_total_time)).getText().toString());

        banner.performClick();  // leads to the Data tab
        AppHost.settle(1000);
        // Opening the Data tab hides the banner, and the ECGDataFragment found (the last one if
        // there are several) must be visible.
        assertEquals(View.GONE, banner.getVisibility());
        ECGDataFragment data = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ECGDataFragment) data = (ECGDataFragment) f;
        }
        assertNotNull(data);
        assertTrue(data.isVisible());
        // the Data tab shows a day (u/readScreen): the event is no longer news
        AppHost.settle(3000);
        // The last event info is loaded through AppHost.await; its level 1 matches the first
        // argument given to saveScreenNotice above.
        com.sollatix.redesign.entity.LastEventInfo last = AppHost.await(o -> RetrofitManger.loadLastEventInfo(o));
        assertEquals(1, last.getLevel());
    }

    @Test
    public void bluetoothOffAndNoNetworkTakeBothLinesUntilTheUserSwitchesOn() throws Exception {
        AppHost.loggedIn("13800000173", "pw173", null);
        Application app = AppHost.phone();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is switched off directly, with no state-change broadcast, so the
        // activity starts into this state.
        shadowOf(adapter).setEnabled(false);
        ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so the same connection can be restored later; a null
        // active network means offline.
        NetworkInfo wifi = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);

        MainActivity main = AppHost.start(MainActivity.class, null);
        TextView second = main.findViewById(R.id.tv_notification2);
        waitText(main.findViewById(R.id.tv_notification), main.getString(R.string.ble_closed_cannot_connect_caraGuard));
        // With both problems, the second line is shown as well: Bluetooth on the first line,
        // network on the second.
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(main.getString(R.string.phone_network_disable_cannot_sync_data), second.getText().toString());
        TextView action = main.findViewById(R.id.btn_notification);
        assertEquals(main.getString(R.string.click_start), action.getText().toString());

        action.performClick();  // the app asks the system to switch Bluetooth on
        for (int i = 0; i < 100 && !adapter.isEnabled(); i++) AppHost.settle(50);
        assertTrue(adapter.isEnabled());
        // the system tells of the new states as Android does
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The network is restored before its broadcast so that the receiver finds an active
        // connection when it checks.
        shadowOf(net).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With both problems gone, the status falls back to the no-patch message, since this
        // account has none.
        waitText(main.findViewById(R.id.tv_notification), main.getString(R.string.account_no_bind_cardGuard));
        assertEquals(View.GONE, second.getVisibility());
        // The toast confirms the switch-on that the action button asked for.
        assertEquals(main.getString(R.string.ble_opened), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAnalysisRowAndTheUploadProgress() throws Exception {
        AppHost.loggedIn("13800000174", "pw174", null);
        MainActivity main = AppHost.start(MainActivity.class, null);
        View alg = main.findViewById(R.id.algContainer);
        // Epoch seconds an hour back, used as the timestamp of the waiting minutes and of the
        // uploads below.
        int minute = (int) (System.currentTimeMillis() / 1000 - 3600);
        // ALGAnalyzedTask's progress while more than an hour waits for analysis
        main.sendBroadcast(new Intent("com.sollatix.alg.process").putExtra("algMinutes", 61).putExtra("algTimestamp", minute));
        for (int i = 0; i < 100 && alg.getVisibility() != View.VISIBLE; i++) AppHost.settle(50);
        // The row's text formats the timestamp with FFDateUtils.time_ and gives the count as the
        // string "61".
        assertEquals(main.getString(R.string.alg_time, FFDateUtils.time_(minute), "61"),
                ((TextView) main.findViewById(R.id.alg_time)).getText().toString());
        // A count of 0 hides the row again.
        main.sendBroadcast(new Intent("com.sollatix.alg.process").putExtra("algMinutes", 0).putExtra("algTimestamp", minute + 60));
        for (int i = 0; i < 100 && alg.getVisibility() == View.VISIBLE; i++) AppHost.settle(50);
        assertEquals(View.GONE, alg.getVisibility());

        // the upload of two part zips reports its progress as the app's upload body does (RetrofitManger's listeners)
        HomePagerFragment home = home(main);
        LinkStateView link = main.findViewById(R.id.linkview_net);
        File a = new File(main.getFilesDir(), "a.zip"), b = new File(main.getFilesDir(), "b.zip");
        // With a total of 1000, 250 done on a.zip sets the network link running.
        home.onUploadCallback(1000, 250, a, minute);
        assertTrue(link.isRunning());
        // Clicking the running link opens the progress dialog, whose percentage label comes from
        // the framework's layout.
        link.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TextView percent = progress.findViewById(cn.cylatro.foolishframework.R.id.tv_progress);
        // 500 of 1000 shows 50%.
        home.onUploadCallback(1000, 500, a, minute);
        assertEquals("50%", percent.getText().toString());
        home.onUploadCallback(1000, 900, b, minute + 60);  // another upload does not take the display
        assertEquals("50%", percent.getText().toString());
        // Finishing a.zip, the file the dialog follows, stops the link and closes the dialog.
        home.onFinish(a, minute);
        assertFalse(link.isRunning());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aLinkLostWhileAwayIsToldWhenHomeComesBack() throws Exception {
        AppHost.loggedIn("13800000175", "pw175", "ECG20240001");
        Application app = AppHost.phone();
        // setup() creates, starts and resumes the activity; pause().stop() then takes it off
        // screen before the link is lost.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();  // the user leaves the app
        // the forward service tells of a link lost by itself (sendConnectState)
        app.sendBroadcast(new Intent("com.sollatix.device.connect_state.action").putExtra("isConnect", false)
                .putExtra("disconnect_code", 0).putExtra("isConnectAfterScaned", true).setPackage(app.getPackageName()));
        AppHost.settle(300);
        // The lost link is counted while the app is away, and no dialog appears yet.
        assertEquals(1, SpCacheManager.getShowDeviceConnectErrTipCount(app));
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(before == null || !before.isShowing());

        // Restarting and resuming is what brings the pending tip up.
        controller.restart().resume();
        AppHost.settle(300);
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        assertTrue(AppHost.texts(told.getWindow().getDecorView()).contains(app.getString(R.string.connect_error_dialog_title)));
        told.findViewById(com.obdero.custom.R.id.confirm_btn).performClick();  // "I see"
        assertFalse(told.isShowing());
        // Confirming resets the stored count to 0.
        assertEquals(0, SpCacheManager.getShowDeviceConnectErrTipCount(app));
    }

    @Test
    public void aDownloadShowsItsProgressInPlaceOfTheStatusLine() throws Exception {
        // 14 minutes (over 100 KiB) recorded since the last download of the account's patch
        PatchJobs.newPatch("S100000176", 14);
        // The account is logged in with the same patch id that PatchJobs created, and
        // bindThroughScan then links it.
        AppHost.loggedIn("13800000176", "pw176", "S100000176");
        PatchJobs.bindThroughScan(AppHost.phone());
        MainActivity main = AppHost.start(MainActivity.class, null);
        ProgressBar bar = main.findViewById(R.id.download_progressbar);
        TextView time = main.findViewById(R.id.download_time);
        // Waits up to 300 settles for the bar to show and for the time label to lose its "--"
        // placeholder.
        for (int i = 0; i < 300 && (bar.getVisibility() != View.VISIBLE || time.getText().toString().contains("--")); i++) AppHost.settle(50);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The max is more than 100 KiB, in line with the 14 minutes waiting; a progress strictly
        // between 0 and the max shows a download under way.
        assertTrue(bar.getMax() > 100 * 1024);
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
        // While downloading, the bar takes the status line's place.
        assertEquals(View.GONE, main.findViewById(R.id.tv_notification).getVisibility());
        assertTrue(time.getText().toString(), time.getText().length() > 0 && !time.getText().toString().contains("--"));
        // The Bluetooth link animation runs during the transfer.
        assertTrue(((LinkStateView) main.findViewById(R.id.linkview_bluetooth)).isRunning());
    }

    @Test
    public void aPhoneShortOfSpaceDownloadsNothingAndSaysSo() throws Exception {
        PatchJobs.newPatch("S100000178", 14);
        AppHost.loggedIn("13800000178", "pw178", "S100000178");
        Application app = AppHost.phone();
        // 2560 free blocks of 4096 bytes are 10 MiB; the total is set to eight times that.
        int blocks = 10 * 1024 * 1024 / 4096;  // 10 MB left
        // registerStats takes the path and the total, free and available block counts; both
        // storage roots are registered so either check sees 10 MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 8, blocks, blocks);
        ShadowStatFs.registerStats(app.getFilesDir(), blocks * 8, blocks, blocks);
        PatchJobs.bindThroughScan(app);
        MainActivity main = AppHost.start(MainActivity.class, null);
        // The shortage is reported on the status line, and the download bar never shows.
        waitText(main.findViewById(R.id.tv_notification), main.getString(R.string.notification_type_space_not_enough));
        assertEquals(View.GONE, main.findViewById(R.id.download_progressbar).getVisibility());
        AppHost.settle(2000);  // the patch's minutes stay on the patch
        // queryLast may return null when no segment was saved; either no segment or an empty
        // origin directory means nothing was downloaded.
        com.sollatix.demo.entity.ecgEntity.ECGSegmentData last = com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger
                .getInstance().queryLast(com.sollatix.demo.utils.XUser.getUserId(app), "S100000178");
        String[] kept = last == null ? null : new File(last.getPeripheralOriginDir()).list();
        assertTrue(java.util.Arrays.toString(kept), kept == null || kept.length == 0);
    }
}
