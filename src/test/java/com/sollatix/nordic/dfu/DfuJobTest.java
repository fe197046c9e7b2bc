package com.sollatix.nordic.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.PatchGatt;
import com.sollatix.demo.R;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.XUser;
import com.albetra.bluetooth.library.sim.PatchAir;

import androidx.test.platform.app.InstrumentationRegistry;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A bound second-generation patch whose firmware is older than the package bundled in res/raw: at its next
 * connection the forward service's version check stops the service and opens the DFU screen, which hands the package
 * to the Nordic DFU service. The library reads the package, connects to the patch and looks for its DFU service; the
 * simulated patch has none, so the library reports the error and the screen offers to try again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DfuJobTest {

    @After
    public void stopForwardService() {
        PatchJobs.afterJob();
    }

    @Test
    public void anOlderPatchIsHandedToTheDfuLibraryWithTheBundledFirmware() throws Exception {
        PatchJobs.newPatch("S200000151", 1, "patch.firmware", "ECG-AP-1.0.8");
        AppHost.loggedIn("13800000151", "pw151", "S200000151"); // the account's own patch, bound again
        Application app = AppHost.phone();
        // bound while its version check is off; Android then ends the finished scan screen, which turns it on
        Activity scan = PatchJobs.bindThroughScan(app);
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(scan);
        android.callActivityOnStop(scan);
        android.callActivityOnDestroy(scan);
        String mac = XUser.getLocalDevice(app).getMacAddress();
        // the link breaks; the forward service finds the patch again and checks its version on the new connection
        PatchAir.get().find(mac).leaveReach(0);

        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            AppHost.settle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && DfuActivity.class.getName().equals(next.getComponent().getClassName())) started = next;
        }
        assertNotNull("the version check opens the DFU screen", started);
        PatchJobs.stopForwardService(); // it stopped itself before opening the screen; Android ends it
        Activity dfu = Robolectric.buildActivity(DfuActivity.class, started).setup().get();
        TextView button = dfu.findViewById(R.id.start_upgrade);

        // the phone's own radio reaches the patch, whose simulation offers no Nordic DFU service
        PatchGatt.reach(mac);
        int[] error = {0};
        DfuServiceListenerHelper.registerProgressListener(app, new DfuProgressListenerAdapter() {
            @Override
            public void onError(String deviceAddress, int code, int errorType, String message) {
                error[0] = code;
            }
        }, mac); // the screen's listener is the library's one global listener; this one hears the patch's address
        String failed = app.getString(R.string.upgrade_fail_redo);
        int runs = 0;
        for (int i = 0; i < 600 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppHost.settle(50);
            Intent dfuStart = shadowOf(app).getNextStartedService();
            if (dfuStart != null && DfuService.class.getName().equals(dfuStart.getComponent().getClassName())) {
                assertTrue(dfuStart.getExtras().toString(), dfuStart.getExtras().toString().contains(mac));
                Robolectric.buildService(DfuService.class, dfuStart).create().startCommand(0, ++runs);
            }
        }
        assertEquals(1, runs);
        // past the firmware package (read from res/raw) and the connection: the patch has no DFU service
        assertEquals(DfuBaseService.ERROR_SERVICE_NOT_FOUND, error[0]);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.cardGuard_upgrading_no_disconnect), button.getText().toString());
        AppHost.settle(3200);
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.upgrade_retry), button.getText().toString());
    }
}
