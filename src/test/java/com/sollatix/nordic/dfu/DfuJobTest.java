package com.sollatix.nordic.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.utils.RawUtils;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J15: the DFU screen, started as the forward service starts it for a bound second-generation patch, stops the app's
 * link and hands the patch to the Nordic DFU service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DfuJobTest {

    @After
    public void stopForwardService() {
        PatchJobs.afterJob();
    }

    @Test
    public void theUpgradeHandsThePatchToTheDfuService() throws Exception {
        PatchJobs.newPatch("S200000151", 1);
        AppHost.loggedIn("13800000151", "pw151", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        BleDevice patch = XUser.getLocalDevice(app);

        RawUtils.CardioGuardFirmwareVersion firmware = new RawUtils.CardioGuardFirmwareVersion();
        firmware.name = RawUtils.getCardioGuardFirmware(false) + "1_0_9";
        UIHelper.startDfuActivity(app, firmware);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DfuActivity.class.getName(), started.getComponent().getClassName());
        Activity dfu = Robolectric.buildActivity(DfuActivity.class, started).setup().get();
        AppHost.settle(1300);

        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(BluetoothForwardService.class.getName(), stop.getComponent().getClassName());
        Intent dfuStart = shadowOf(app).getNextStartedService();
        while (dfuStart != null && !DfuService.class.getName().equals(dfuStart.getComponent().getClassName())) {
            dfuStart = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the upgrade starts the DFU service", dfuStart);
        assertTrue(dfuStart.getExtras().toString(), dfuStart.getExtras().toString().contains(patch.getMacAddress()));
        assertEquals(app.getString(R.string.cardGuard_upgrading_no_disconnect),
                ((TextView) dfu.findViewById(R.id.start_upgrade)).getText().toString());
        // The DFU service itself stops at once: the app ships no firmware package in res/raw (R.raw), so the
        // library finds no firmware to send and never reaches for the radio.
    }
}
