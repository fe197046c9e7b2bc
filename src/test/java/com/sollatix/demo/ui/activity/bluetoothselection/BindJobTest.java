/*
 * Binds a simulated patch through the scan screen, with PatchJobs doing the user's steps. It
 * clicks the only listed patch, confirms the bind question, runs the forward service the bind
 * starts, and waits until the screen finishes. The tests then check the server's record of the
 * bound serial and the user id written into the patch. They also check the bind question's
 * wording, and that a patch bound to another account moves to the current one. After each test,
 * afterJob leaves no forward service running and puts the run's own patch back in reach.
 */
package com.sollatix.demo.ui.activity.bluetoothselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.utils.XUser;
import com.albetra.bluetooth.library.sim.PatchAir;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The scan screen finds the simulated patch, the user picks it, and the app binds it (patch and server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BindJobTest {

    /** See {@link PatchJobs#bindThroughScan}. */
    public static BluetoothScanedActivity bindThroughScan(Application app) throws Exception {
        // PatchJobs asserts that exactly one patch is listed and stops waiting after a fixed
        // number of settle rounds. A screen that is not finishing on return therefore means the
        // bind never completed.
        return PatchJobs.bindThroughScan(app);
    }

    @After
    public void stopForwardService() {
        PatchJobs.afterJob();
    }

    @Test
    public void picksTheScannedPatchAndBindsIt() throws Exception {
        PatchJobs.newPatch("S100000081", 1);
        AppHost.loggedIn("13800000081", "pw081", null);
        Application app = AppHost.phone();
        BluetoothScanedActivity scan = PatchJobs.bindThroughScan(app);

        assertTrue(scan.isFinishing());
        // The scan screen ends with result code 1000 once the bind has gone through.
        assertEquals(1000, shadowOf(scan).getResultCode());
        BleDevice device = XUser.getLocalDevice(app);
        // The server's record for this number must hold the serial of the device that the app
        // saved locally.
        assertEquals(device.getSn(), stubs.server.ApiServer.shared().state().boundSn("13800000081"));
        // the bind command chain wrote the account's user id into the patch
        assertEquals(XUser.getUserId(app), PatchAir.get().find(device.getMacAddress()).getUserId());
    }

    @Test
    public void theBindQuestionAsksToBindThePickedPatchToTheAccount() throws Exception {
        PatchJobs.newPatch("S100000084", 1);
        AppHost.loggedIn("13800000084", "pw084", null);
        AppHost.grantUsualPermissions();
        org.robolectric.android.controller.ActivityController<BluetoothScanedActivity> scan =
                Robolectric.buildActivity(BluetoothScanedActivity.class, new Intent()).setup();
        RecyclerView list = scan.get().findViewById(R.id.bluetooth_device_list);
        // The scan fills the list asynchronously, so up to 100 settle rounds are allowed before
        // the click.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) AppHost.settle(100);
        list.measure(0, 0);
        // RecyclerView creates view holders only on layout. 720 by 1280 pixels is the configured
        // 360dp by 640dp at xhdpi's factor of 2.
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) AppHost.settle(50);
        java.util.List<String> texts = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The question names the serial given to newPatch, so picking the wrong patch from the
        // list would show here.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("绑定心电贴", "是否将心电贴S100000084绑定到当前账号？")));
        // Built directly rather than through PatchJobs, so its lifecycle is run down here. The
        // question is never confirmed, so nothing gets bound.
        scan.pause().stop().destroy();
    }

    @Test
    public void aPatchBoundToAnotherAccountIsTakenOverOnTheUsersYes() throws Exception {
        PatchJobs.newPatch("S100000082", 1);
        AppHost.loggedIn("13800000082", "pw082", "S100000082"); // the patch's earlier owner
        AppHost.loggedIn("13800000083", "pw083", null);
        Application app = AppHost.phone();
        BluetoothScanedActivity scan = PatchJobs.bindThroughScan(app);

        assertEquals(1000, shadowOf(scan).getResultCode());
        assertEquals("S100000082", stubs.server.ApiServer.shared().state().boundSn("13800000083"));
        // Taking the patch over clears the earlier owner's bound serial on the server.
        assertEquals(null, stubs.server.ApiServer.shared().state().boundSn("13800000082"));
        assertEquals(XUser.getUserId(app), PatchAir.get().find(XUser.getLocalDevice(app).getMacAddress()).getUserId());
    }
}
