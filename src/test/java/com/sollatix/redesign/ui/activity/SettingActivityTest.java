/*
 * Opens the settings screen under Robolectric, either through the My tab or directly, and checks
 * it against stored preferences, the cache directory, the notification manager's shadow and the
 * server. One test flips two switch cells, clears a planted cache file, opens the hidden rows and
 * logs out, and then expects the server to refuse the old session. Other tests check that a
 * switch's track colour and thumb drawable change with its checked state, and that the
 * notification cell is shown only while notifications are disabled. The lead-count cell is checked
 * for two accounts bound to different patches. Each test logs its own account in first.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obdero.custom.widget.CellEachView;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.account.LoginActivity;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings screen from the My tab: its switches, clearing the cache, and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingActivityTest {

    /**
     * Taps the My tab, waits, then taps the settings cell and returns the SettingActivity that tap
     * opened; only the first test uses this path.
     */
    static SettingActivity settingsFromMyTab() {
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.mySelf).performClick();
        AppHost.settle(200);
        main.findViewById(R.id.cell_user_setting).performClick();
        return AppHost.open(main, SettingActivity.class);
    }

    @Test
    public void switchesClearCacheAndLogOut() throws Exception {
        AppHost.loggedIn("13900360001", "pw360001", null);
        Application app = AppHost.phone();
        AppHost.grantUsualPermissions();
        ((AppContext) app).initStorage();
        SettingActivity settings = settingsFromMyTab();
        AppHost.settle(600); // the cells' switches take a user's change 500 ms after the last one
        TextView version = ((CellEachView) settings.findViewById(R.id.cell_app_version)).getCellSubTextView();
        assertTrue("the version row shows the app's version", version != null && version.isShown()
                && version.getWidth() > 0 && "V3.2.0".contentEquals(version.getText()));

        // The current value is read first so the check holds whichever way the preference starts:
        // one click must invert it.
        boolean fast = SpCacheManager.isECGDataDownloadTopSpeedMode(app);
        ((CellEachView) settings.findViewById(R.id.cell_fast_model)).getCellSwitch().performClick();
        assertEquals(!fast, SpCacheManager.isECGDataDownloadTopSpeedMode(app));
        ((CellEachView) settings.findViewById(R.id.cell_home_screenon)).getCellSwitch().performClick();
        // Unlike the fast-mode check, this one expects a fixed result after one click: the
        // preference reads false.
        assertFalse(SpCacheManager.isHomeKeepScreenOn(app, true));

        // createNewFile returns false if the file already exists, so the assertion also needs the
        // file to be absent beforehand.
        File cached = new File(FileUtils.getDiskCacheDir(), "old.cache");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.cell_clear_cache).performClick();
        // Polls in 50 ms steps, at most 100 times (5 s), and stops as soon as any toast text
        // appears. The text is then compared with the clear-complete string, and the planted file
        // must be gone.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) AppHost.settle(50);
        assertEquals(settings.getString(R.string.clear_complete), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        // "更多设置" opens the rows kept behind it; logging out and closing the account are labelled apart
        View more = settings.findViewById(R.id.more_setting_container);
        // Before the more-settings button is tapped, the log-upload row's text is not among the
        // container's texts. After the tap it is.
        assertFalse(AppHost.texts(more).contains("上传日志文件"));
        settings.findViewById(R.id.btn_more_setting).performClick();
        assertTrue(AppHost.texts(more).contains("上传日志文件"));
        assertEquals("注销账号", ((TextView) settings.findViewById(R.id.cell_account_close)).getText().toString());
        assertEquals("退出登录", ((TextView) settings.findViewById(R.id.logout)).getText().toString());
        settings.findViewById(R.id.logout).performClick();
        // The latest dialog is the logout confirmation, and its confirm button carries out the
        // logout.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_btn).performClick();
        LoginActivity login = AppHost.open(app, LoginActivity.class);
        assertNotNull(login);
        assertNull(XUser.getLocalUser(app));
        // After logout the user-info call must throw IllegalStateException. A normal return
        // reaches the AssertionError, which the catch does not swallow, so the test fails.
        try { // the server ended the session
            AppHost.<com.sollatix.demo.entity.UserInfoEntity>await(o -> RetrofitManger.userInfo(o));
            throw new AssertionError("still logged in on the server");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void anOnOffCellShowsASwitchColouredByItsState() throws Exception {
        AppHost.loggedIn("13900360005", "pw360005", null);
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        // The wait lets the screen's own setting of the switch pass before the state is read.
        AppHost.settle(600); // a change 500 ms after the screen set the switch
        android.widget.Switch fast = ((CellEachView) settings.findViewById(R.id.cell_fast_model)).getCellSwitch();
        assertTrue("the switch can be seen and tapped", fast.getWidth() > 0 && fast.getHeight() > 0);
        // The track colour and the thumb's current drawable are taken before the checked state is
        // flipped. Both must differ afterwards.
        int track = trackColour(fast);
        android.graphics.drawable.Drawable thumb = fast.getThumbDrawable().getCurrent();
        fast.setChecked(!fast.isChecked());
        assertNotEquals(track, trackColour(fast));
        assertNotSame(thumb, fast.getThumbDrawable().getCurrent());
    }

    /**
     * Casts the track's current state drawable to a GradientDrawable and reads the default colour
     * of its colour list. A track of another drawable type throws ClassCastException here.
     */
    private static int trackColour(android.widget.Switch on) {
        return ((android.graphics.drawable.GradientDrawable) on.getTrackDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void notificationCellShowsOnlyWhileNotificationsAreOff() throws Exception {
        AppHost.loggedIn("13900360002", "pw360002", null);
        Application app = AppHost.phone();
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        // While notifications are enabled the cell is GONE. A new screen is started after
        // disabling them, and that screen shows the cell.
        assertEquals(View.GONE, settings.findViewById(R.id.cell_open_notification).getVisibility());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        settings = AppHost.start(SettingActivity.class, new Intent());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cell_open_notification).getVisibility());
        settings.findViewById(R.id.cell_open_notification).performClick();
        // Confirming the dialog must start an activity whose action is the system's
        // app-notification settings page.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick(); // "open": the system's page
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void leadCountCellOnlyForAMultiLeadPatch() throws Exception {
        Application app = AppHost.phone();
        AppHost.loggedIn("13900360003", "pw360003", "M200000036");
        // the next login brings the bound patch into the local account, as the automatic login does
        assertTrue(AppHost.<Boolean>await(o -> RetrofitManger.login(app, "13900360003", "pw360003", 0, o)));
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cell_multi_device_line_count).getVisibility());
        settings.findViewById(R.id.cell_multi_device_line_count).performClick();
        UndisturbSettingActivityTest.pick(1); // "显示多导": the ECG shown with all the patch's leads
        // Picking the second option in the list stores 6 as the multi-device ECG line count.
        assertEquals(6, SpCacheManager.getMultiDeviceEcgLineCount(app));

        // A second account bound to another patch logs in the same way, and the screen it opens
        // hides the lead-count cell.
        AppHost.loggedIn("13900360004", "pw360004", "S200000036");
        assertTrue(AppHost.<Boolean>await(o -> RetrofitManger.login(app, "13900360004", "pw360004", 0, o)));
        settings = AppHost.start(SettingActivity.class, new Intent());
        assertEquals(View.GONE, settings.findViewById(R.id.cell_multi_device_line_count).getVisibility());
    }
}
