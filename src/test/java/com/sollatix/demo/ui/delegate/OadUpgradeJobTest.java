package com.sollatix.demo.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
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
import org.robolectric.shadows.ShadowToast;

/**
 * J14: the forced OAD upgrade screen, started as OadUpgradeHelper starts it for a bound first-generation patch, stops
 * the app's link to the patch and looks for the image in assets/bins; the app ships none, so it says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OadUpgradeJobTest {

    @After
    public void stopForwardService() {
        PatchJobs.afterJob();
    }

    @Test
    public void withoutAnImageInTheAppTheUpgradeScreenSaysSoAndCloses() throws Exception {
        PatchJobs.newPatch("S100000141", 1);
        AppHost.loggedIn("13800000141", "pw141", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        UIHelper.startOadUpdateActivity(app, XUser.getLocalDevice(app).getMacAddress(), true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OadForceUpgradeActivity.class.getName(), started.getComponent().getClassName());
        Activity oad = Robolectric.buildActivity(OadForceUpgradeActivity.class, started).setup().get();

        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(BluetoothForwardService.class.getName(), stop.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.unFound_available_upgrade_bin)));
        for (int i = 0; i < 80 && !oad.isFinishing(); i++) AppHost.settle(50);
        assertTrue(oad.isFinishing());
    }
}
