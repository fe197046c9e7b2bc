/*
 * Binds a simulated first-generation patch, opens the My device screen and checks that it shows
 * the patch's serial, MAC and hardware version. It then walks the screen's three actions in order.
 * The firmware entry toasts that it is the latest, and clearing data after the confirmation dialog
 * sends one clear broadcast. Unbinding after confirmation closes the screen and removes the patch
 * from both the stub server's account and the phone's stored device.
 */
package com.sollatix.demo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.XUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My device shows the bound patch, clears its data on the user's yes, and unbinds it (server and phone). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyPeripheralJobTest {

    @After
    public void stopForwardService() {
        PatchJobs.afterJob();
    }

    /**
     * Counts every clear broadcast recorded so far, so the test compares it against a count taken
     * before the tap.
     */
    private static int clearResults(Application app) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("com.zxyl.sollatix.CLEAR_PERIPHAERL_DATA_ACTION".equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void showsClearsAndUnbindsThePatch() throws Exception {
        PatchJobs.newPatch("S100000091", 1);
        AppHost.loggedIn("13800000091", "pw091", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        // 1500 ms of settling after the bind, before the stored device is read.
        AppHost.settle(1500);
        BleDevice device = XUser.getLocalDevice(app);

        MyPeripheralActivity screen = AppHost.start(MyPeripheralActivity.class, new Intent());
        String shown = String.join("|", AppHost.texts(screen.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("S100000091"));
        assertTrue(shown, shown.contains(device.getMacAddress()));
        // The hardware version must be known, not null, for it to be looked for on screen.
        assertTrue(shown, device.getHardwareVer() != null && shown.contains(device.getHardwareVer()));

        // first generation, market build: the firmware entry says it is the latest
        screen.findViewById(R.id.v_update).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.latest)));

        // Broadcasts sent earlier in the test are counted here so only the new one is measured.
        int before = clearResults(app);
        screen.findViewById(R.id.clearData).performClick();
        PatchJobs.confirmLatestDialog();
        // Waits up to 60 rounds of 50 ms for the count to rise, then requires a rise of exactly
        // one.
        for (int i = 0; i < 60 && clearResults(app) == before; i++) AppHost.settle(50);
        assertEquals(before + 1, clearResults(app));

        screen.findViewById(R.id.v_bound_peripheral).performClick();
        PatchJobs.confirmLatestDialog();
        // Up to 100 rounds of 50 ms for the unbind to finish the screen.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) AppHost.settle(50);
        assertTrue(screen.isFinishing());
        // The server no longer lists a serial for the account, and the phone keeps no device.
        assertNull(stubs.server.ApiServer.shared().state().boundSn("13800000091"));
        assertNull(XUser.getLocalDevice(app));
    }
}
