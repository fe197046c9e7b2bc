/*
 * Exercises the app-upgrade flow against a release published on the stub server. The settings
 * screen's update cell opens AppUpgradeActivity, and a tap downloads the package while the button
 * becomes its progress bar. An ACTION_VIEW intent then hands the file to the installer through the
 * app's FileProvider. With no release the settings screen only toasts that it is the latest, and a
 * package already on disk at the version's path is installed as soon as the screen opens; the
 * @After withdraws any release so it cannot reach the next test.
 */
package com.sollatix.demo.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obdero.custom.widget.FlikerProgressBar2;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.UpdateVer;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.redesign.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

import stubs.server.ApiServer;

/** A newer release found from the settings, downloaded with its progress shown, then handed to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppUpgradeActivityTest {

    /**
     * 300000 seeded random bytes, so every run publishes the same package; the first two bytes are
     * set to "PK", the signature a zip archive, and so an APK, begins with.
     */
    static byte[] apk() {
        byte[] bytes = new byte[300_000];
        new Random(38).nextBytes(bytes);
        bytes[0] = 'P';
        bytes[1] = 'K';
        return bytes;
    }

    /**
     * Grants the permissions, sets up app storage and lets the app request package installs, all
     * before the flow under test runs.
     */
    static Application phoneWithStorage() throws Exception {
        Application app = AppHost.phone();
        AppHost.grantUsualPermissions();
        ((AppContext) app).initStorage();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // the user allows installs
        return app;
    }

    static void assertHandedToInstaller(AppUpgradeActivity upgrade, byte[] apk) throws Exception {
        // Up to 200 rounds of 50 ms for the download to end and the screen to finish.
        for (int i = 0; i < 200 && !upgrade.isFinishing(); i++) AppHost.settle(50);
        assertTrue(upgrade.isFinishing());
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("com.sollatix.demo.fileprovider", uri.getAuthority());
        // Reading through the content resolver shows the URI is served by the provider, not just
        // built.
        try (InputStream in = upgrade.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, ending the loop; the bytes must equal the
            // published package exactly.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            assertArrayEquals(apk, out.toByteArray());
        }
    }

    @After
    public void withdraw() throws Exception {
        ApiServer.shared().state().withdrawRelease();
    }

    @Test
    public void newerReleaseIsDownloadedAndInstalled() throws Exception {
        phoneWithStorage();
        byte[] apk = apk();
        ApiServer.shared().state().publishRelease("9.9.9", apk);
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.cell_app_update).performClick();
        AppUpgradeActivity upgrade = AppHost.open(settings, AppUpgradeActivity.class);
        assertTrue(AppHost.texts(upgrade.findViewById(R.id.toolbar)).contains("版本更新"));
        // Before the tap the view still has its button background.
        assertNotNull(upgrade.findViewById(R.id.start_upgrade).getBackground()); // a button until the tap

        upgrade.findViewById(R.id.start_upgrade).performClick();
        assertHandedToInstaller(upgrade, apk);
        // Full progress on the bar is 100.
        assertEquals(100f, ((FlikerProgressBar2) upgrade.findViewById(R.id.start_upgrade)).getProgress(), 0.01f);
    }

    @Test
    public void noNewerReleaseSaysLatest() throws Exception {
        phoneWithStorage();
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.cell_app_update).performClick();
        // Waits up to 100 rounds of 50 ms until some toast appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) AppHost.settle(50);
        assertEquals(settings.getString(R.string.latest), ShadowToast.getTextOfLatestToast());
        // No screen is opened when no newer release exists.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void anApkAlreadyDownloadedWholeIsInstalledWithoutDownloading() throws Exception {
        phoneWithStorage();
        byte[] apk = apk();
        ApiServer.shared().state().publishRelease("9.9.8", apk);
        // Asks the stub server for the release info the activity takes in its VERINFO extra.
        UpdateVer update = AppHost.<UpdateVer>await(o -> RetrofitManger.appVerCheck("1", o));
        // The whole package is written at the path the app uses for this version, so the screen
        // has it already and skips the download.
        File kept = new File(FileUtils.getUpgradePckFileByVersion("9.9.8"));
        kept.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(apk);
        }
        // Started directly rather than through settings, with no tap on the upgrade button.
        AppUpgradeActivity upgrade = AppHost.start(AppUpgradeActivity.class,
                new Intent().putExtra(AppUpgradeActivity.VERINFO, (android.os.Parcelable) update.getVerInfo()));
        assertHandedToInstaller(upgrade, apk);
    }
}
