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

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The user's bind through the scan screen, which the jobs on a bound patch start from. Not a test. */
public final class PatchJobs {

    private PatchJobs() {
    }

    /** Clicks the confirm button once it shows: a progress message in the same dialog hides it (GONE). */
    public static void confirmLatestDialog() {
        for (int i = 0; i < 100; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.confirm_btn).isShown()) {
                dialog.findViewById(R.id.confirm_btn).performClick();
                return;
            }
            AppHost.settle(50);
        }
        throw new AssertionError("no dialog to confirm");
    }

    /**
     * Another patch comes into reach in place of the present one: fresh from its box (no user), with this serial
     * number and this many minutes recorded in its flash.
     */
    public static void newPatch(String serial, int recordedMinutes) {
        String oldSerial = System.getProperty("patch.serial");
        String oldMinutes = System.getProperty("patch.recordedMinutes");
        System.setProperty("patch.serial", serial);
        System.setProperty("patch.recordedMinutes", String.valueOf(recordedMinutes));
        try {
            PatchAir.replace();
            PatchAir.get();
        } finally {
            restore("patch.serial", oldSerial);
            restore("patch.recordedMinutes", oldMinutes);
        }
    }

    /** As above, the patch made with one more of its settings (stubs/patch/README.md) given this value. */
    public static void newPatch(String serial, int recordedMinutes, String setting, String value) {
        String old = System.getProperty(setting);
        System.setProperty(setting, value);
        try {
            newPatch(serial, recordedMinutes);
        } finally {
            restore(setting, old);
        }
    }

    private static void restore(String setting, String old) {
        if (old == null) System.clearProperty(setting); else System.setProperty(setting, old);
    }

    private static ServiceController<BluetoothForwardService> forwardService;

    /** Ends the forward service that the bind started, as Android would when the app goes away. */
    public static void stopForwardService() {
        if (forwardService != null) forwardService.destroy();
        forwardService = null;
    }

    /**
     * After a job on a patch of its own ({@link #newPatch}): the forward service ends and the run's own patch (as
     * the settings describe it, fresh) is the one in reach again, for the tests that come next.
     */
    public static void afterJob() {
        stopForwardService();
        PatchAir.replace();
    }

    /**
     * The user's bind through the scan screen: the patch picked from the list, the bind confirmed, the forward
     * service that the screen starts run as Android would; returns the finished screen.
     */
    public static BluetoothScanedActivity bindThroughScan(Application app) throws Exception {
        stopForwardService(); // one left by an earlier bind in this process
        AppHost.grantUsualPermissions();
        BluetoothScanedActivity scan = AppHost.start(BluetoothScanedActivity.class, new Intent());
        RecyclerView list = scan.findViewById(R.id.bluetooth_device_list);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) AppHost.settle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        confirmLatestDialog(); // "bind this patch?"

        Intent service = null;
        for (int i = 0; i < 100 && service == null; i++) {
            AppHost.settle(50);
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the bind starts the forward service", service);
        forwardService = Robolectric.buildService(BluetoothForwardService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 300 && !scan.isFinishing(); i++) AppHost.settle(50);
        return scan;
    }

}
