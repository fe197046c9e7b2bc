/*
 * Robolectric tests that start the app through its package's launch intent and check the first
 * run: the privacy prompt, what agreeing or declining does, the jump to the login or main screen,
 * and the update offer. Each test starts from setUp's emptied Activity stack and reset network
 * client. launch() builds the launcher Activity and lets it settle, and started() then drains the
 * recorded start intents until one of the wanted class turns up.
 */
package com.sollatix.demo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.cylatro.foolishframework.FFAppManager;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.account.LoginActivity;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubs.server.ApiServer;

/** The app started from the launcher as LaunchApp starts it: privacy prompt, storage, update check, route. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalSplashActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Finishes any Activity left by an earlier test and drops the cached network client before
        // the Application is fetched, so each launch begins with no screens and builds a new
        // client.
        FFAppManager.getAppManager().finishAllActivity();
        RetrofitManger.setInstanceNull();
        app = AppHost.phone();
    }

    /** Starts the launcher Activity the way LaunchApp does and lets the splash run. */
    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component, so the test follows whatever the
        // manifest marks as launcher. asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppHost.settle(1500);
        return activity;
    }

    /**
     * Pops one recorded start intent per round, for up to 200 rounds. A match returns at once, a
     * non-matching intent is dropped with no wait, and an empty queue waits settle(20). Null means
     * no match was seen.
     */
    private static Intent started(Class<?> cls) {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(cls.getName())) return next;
            if (next == null) AppHost.settle(20);
        }
        return null;
    }

    @Test
    public void theLauncherShowsThePrivacyPromptAndAgreeingLeadsToLogin() throws Exception {
        AppHost.grantUsualPermissions();
        Activity splash = launch();
        assertTrue(splash instanceof PersonalSplashActivity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy prompt shows", dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.contains("服务协议和隐私政策"));
        assertTrue(texts.contains("取消"));
        assertTrue(texts.contains("同意"));
        String content = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content.startsWith("　　感谢您信任并使用心管家"));
        // The two titles sit at characters 128–133 and 135–140 of the body, one character apart.
        // Any change to the wording before them shifts these offsets and fails the test.
        assertEquals("《服务协议》", content.substring(128, 134));
        assertEquals("《隐私政策》", content.substring(135, 141));
        // peek leaves the queue as it is, so the later started() call still sees every intent.
        assertNull("nothing opens before the answer", shadowOf(app).peekNextStartedActivity());

        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SpCacheManager.needShowPrivacy(app));
        assertNotNull("no stored login: the login screen", started(LoginActivity.class));
        assertTrue(splash.isFinishing());
        assertTrue("the app's storage is made", new File(FileUtils.LOCAL_DBFILE_PATH).exists());
    }

    @Test
    public void decliningThePrivacyPromptLeavesTheApp() throws Exception {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        try {
            dialog.findViewById(R.id.tv_cancel).performClick();
            // Declining ends in a NullPointerException carrying the message checked below, and the
            // test uses that as the sign the app left. If the click returns normally, this
            // AssertionError escapes the NullPointerException handler and fails the test.
            throw new AssertionError("declining goes on");
        } catch (NullPointerException restart) {
            assertEquals("APP应用重启", restart.getMessage());
        }
        assertTrue(SpCacheManager.needShowPrivacy(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStoredLoginGoesStraightToTheMainScreen() throws Exception {
        AppHost.grantUsualPermissions();
        // Builds eleven digits from the clock. For example, millis 1234567890123 % 100000000 =
        // 67890123, which gives 13767890123. %08d zero-pads small remainders so the length stays
        // eleven.
        AppHost.loggedIn("137" + String.format("%08d", System.currentTimeMillis() % 100_000_000L), "pass123", null);
        SpCacheManager.setNeedShowPrivacy(app, false);
        launch();
        assertNull("no prompt once agreed", ShadowDialog.getLatestDialog());
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void aNewerReleaseIsOfferedAndIgnoringItStaysIgnored() throws Exception {
        AppHost.grantUsualPermissions();
        SpCacheManager.setNeedShowPrivacy(app, false);
        ApiServer.shared().state().publishRelease("99.0.0", new byte[]{1});
        try {
            launch();
            Dialog prompt = ShadowDialog.getLatestDialog();
            // The update answer comes over the network, so the dialog is polled for up to 250
            // rounds of settle(20) instead of being read once.
            for (int i = 0; i < 250 && prompt == null; i++) {
                AppHost.settle(20);
                prompt = ShadowDialog.getLatestDialog();
            }
            assertNotNull("the update check offers the release", prompt);
            assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains(app.getString(R.string.update_tip)));
            prompt.findViewById(R.id.cancle_btn).performClick();   // ignore
            assertNotNull("ignoring goes on to the login screen", started(LoginActivity.class));

            // Clears the screens and the static latest-dialog record before relaunching. A null
            // dialog below can then only mean no new offer, not a leftover from the first launch.
            FFAppManager.getAppManager().finishAllActivity();
            ShadowDialog.reset();
            launch();
            AppHost.settle(1000);
            assertNull("the ignored release is not offered again", ShadowDialog.getLatestDialog());
            assertNotNull(started(LoginActivity.class));
        } finally {
            // Withdraws the release even when an assertion fails, so later tests against the same
            // ApiServer state see no update.
            ApiServer.shared().state().withdrawRelease();
        }
    }
}
