package com.sollatix.demo.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.albetra.bluetooth.library.sim.PatchAir;
import com.obdero.custom.widget.FlikerProgressBar;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.PatchGatt;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A bound first-generation patch with firmware older than the image in assets/bins is told to enter its OAD
 * boot loader; the forced upgrade screen that the app then opens sends it the image block by block, and the patch
 * runs the new firmware when the app connects again. Then the rules it rests on: a patch not in its boot loader is
 * told apart, and only firmware older than the bundled image is upgraded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OadUpgradeJobTest {

    private final List<ServiceController<BluetoothForwardService>> services = new ArrayList<>();
    private ActivityController<OadForceUpgradeActivity> screen;
    private final boolean firmwareCheck = AppContext.needForceUpgradeDevice;

    @After
    public void endScreenAndServices() {
        if (screen != null) screen.destroy();
        for (ServiceController<BluetoothForwardService> service : services) service.destroy();
        PatchJobs.afterJob();
        AppContext.needForceUpgradeDevice = firmwareCheck;
    }

    /** The upgrade screen the app started with this intent, run as Android would (and ended after the test). */
    private OadForceUpgradeActivity runUpgradeScreen(Intent intent) {
        screen = Robolectric.buildActivity(OadForceUpgradeActivity.class, intent).setup();
        return screen.get();
    }

    /** The forward service the app started last, run as Android would. */
    private void runStartedForwardService(Application app) {
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                AppHost.settle(50);
            } else if (started.getComponent().getClassName().equals(BluetoothForwardService.class.getName())) {
                ServiceController<BluetoothForwardService> service =
                        Robolectric.buildService(BluetoothForwardService.class, started).create().startCommand(0, 1);
                services.add(service);
                return;
            }
        }
        throw new AssertionError("the forward service was not started");
    }

    @Test
    public void anOutdatedPatchGetsTheBundledImageBlockByBlockAndThenRunsIt() throws Exception {
        PatchJobs.newPatch("S100000141", 1, "patch.firmware", "SIM01-9.9.9.1");
        AppHost.loggedIn("13800000141", "pw141", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        PatchGatt.reach(XUser.getLocalDevice(app).getMacAddress());
        // the scan screen has gone (its onDestroy turns the firmware check back on) and the app connects anew
        AppContext.needForceUpgradeDevice = true;
        PatchJobs.stopForwardService();
        ServiceUtils.startConnectPeripheral(app, 0L);
        runStartedForwardService(app);

        // the version check sends the upgrade command, the patch comes back in its boot loader, the app sees its
        // OAD service and opens the upgrade screen
        Intent upgrade = null;
        for (int i = 0; i < 600 && upgrade == null; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(OadForceUpgradeActivity.class.getName())) {
                upgrade = next;
            } else if (next == null) {
                AppHost.settle(50);
            }
        }
        assertNotNull("the upgrade screen was not opened", upgrade);
        OadForceUpgradeActivity oad = runUpgradeScreen(upgrade);
        String note = ((TextView) oad.findViewById(R.id.process)).getText().toString();
        assertTrue(note, note.contains("9.9.9.1 --> ") && note.endsWith("9.9.9.9"));
        // the screen stops the forward service, as Android then does, and the user starts the upgrade
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(BluetoothForwardService.class.getName(), stop.getComponent().getClassName());
        for (ServiceController<BluetoothForwardService> service : services) service.destroy();
        services.clear();
        TextView start = oad.findViewById(R.id.start_upgrade);
        assertTrue("the start button is shown", start.getText().length() > 0 && start.getBackground() != null);
        start.performClick();

        FlikerProgressBar bar = oad.findViewById(R.id.round_flikerbar);
        float shown = 0;
        for (int i = 0; i < 600 && !oad.isFinishing(); i++) {
            AppHost.settle(50);
            shown = Math.max(shown, bar.getProgress());
        }
        assertTrue("the upgrade did not end", oad.isFinishing());
        assertEquals(100f, shown, 0.01f);
        List<String> checking = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(checking.toString(), checking.contains(app.getString(R.string.valid_upgrade_result)));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the app connects again and the patch reports the firmware of the image
        runStartedForwardService(app);
        for (int i = 0; i < 400 && !"SIM01-9.9.9.9".equals(SpCacheManager.getCurrentDeviceVersion(app)); i++) AppHost.settle(50);
        assertEquals("SIM01-9.9.9.9", SpCacheManager.getCurrentDeviceVersion(app));
    }

    @Test
    public void aPatchNotInItsBootLoaderIsToldApartAndTheScreenCloses() throws Exception {
        PatchJobs.newPatch("S100000142", 1);
        Application app = AppHost.phone();
        String mac = PatchAir.get().advertising().get(0).getAddress();
        PatchGatt.reach(mac);
        UIHelper.startOadUpdateActivity(app, mac, true);
        OadForceUpgradeActivity oad = runUpgradeScreen(shadowOf(app).getNextStartedActivity());
        for (int i = 0; i < 200 && !oad.isFinishing(); i++) AppHost.settle(50);
        assertTrue(oad.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.unFound_cardGuard_upgrade_mode_close)));
    }

    @Test
    public void onlyAPatchWithOlderFirmwareThanTheBundledImageIsForcedToUpgrade() throws Exception {
        Application app = AppHost.phone();
        assertTrue(CardioguardDeviceUtils.checkDeviceUpgrade(app, "SIM01-9.9.9.1"));
        assertFalse(CardioguardDeviceUtils.checkDeviceUpgrade(app, "SIM01-9.9.9.9"));
        assertFalse(CardioguardDeviceUtils.checkDeviceUpgrade(app, "SIM01-9.10.0.0")); // the app is the one to update
    }
}
