/*
 * Sends connection-state intents through BluetoothStewarder.broadcastUpdate while a settings
 * screen is in front. It checks the stored count of connection-error tips and the warning dialog.
 * Two lost-link states raise the count to 2 and show a warning. A connected state resets the count
 * to 0 and dismisses the warning. A lost-link state with disconnect code 1 then leaves the count
 * at 0.
 */
package com.sollatix.redesign.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.redesign.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The patch's connection state broadcast, sent as the forward service sends it: a lost link counts and warns; a link back or a user's disconnect clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceConnectStateReceiverTest {

    /**
     * Builds one state intent; the test uses code 0 for a lost link, 1 for a user's disconnect and
     * -1 with a connected state.
     */
    static Intent state(boolean connected, int disconnectCode) {
        return new Intent(DeviceConnectStateReceiver.DEVICE_CONNECT_STATE_ACTION)
                .putExtra(DeviceConnectStateReceiver.CONNECT, connected)
                .putExtra(DeviceConnectStateReceiver.DISCONNECT_CODE, disconnectCode);
    }

    @Test
    public void lostLinkWarnsAndCountsUntilItComesBack() throws Exception {
        Application app = AppHost.phone();
        AppHost.start(SettingActivity.class, new Intent()); // some screen of the app in front
        BluetoothStewarder.broadcastUpdate(state(false, 0));
        // Each broadcast is followed by a 100 ms settle so the receiver handles it before the next
        // one is sent.
        AppHost.settle(100);
        BluetoothStewarder.broadcastUpdate(state(false, 0));
        AppHost.settle(100);
        assertEquals(2, SpCacheManager.getShowDeviceConnectErrTipCount(app));
        // The latest dialog after the two lost-link broadcasts is the warning they raised.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());

        BluetoothStewarder.broadcastUpdate(state(true, -1));
        AppHost.settle(100);
        assertEquals(0, SpCacheManager.getShowDeviceConnectErrTipCount(app));
        assertFalse(warning.isShowing());

        BluetoothStewarder.broadcastUpdate(state(false, 1)); // the user disconnected
        AppHost.settle(100);
        // A disconnect code of 1 is not counted, so the count stays 0 after the earlier reset.
        assertEquals(0, SpCacheManager.getShowDeviceConnectErrTipCount(app));
    }
}
