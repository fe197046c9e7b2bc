package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.albetra.bluetooth.library.sim.PatchAir;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.ui.activity.DownloadSpeedTestActivity;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.XUser;
import com.test.algo.AlgoTesterActivity;
import com.test.model.ModelDataActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * E1-E4: the engineering screens, outside the market build's routes, started directly on a bound patch: the
 * patch's read pointer and connection interval queried, the user's patch folders listed, the reference data types
 * loaded from the (hard-coded) reference server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EngineeringScreensTest {

    @After
    public void stopForwardService() {
        PatchJobs.stopForwardService();
    }

    private static String waitForText(android.view.View view, String regex) {
        for (int i = 0; i < 100; i++) {
            for (String text : AppHost.texts(view)) if (text.matches(regex)) return text;
            AppHost.settle(50);
        }
        throw new AssertionError("no " + regex + " in " + AppHost.texts(view));
    }

    @Test
    public void eachEngineeringScreenOpensAndDoesItsWork() throws Exception {
        PatchAir.replace();
        AppHost.loggedIn("13900800001", "pw800001", "S100000080");
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);

        FactoryModelActivity factory = AppHost.start(FactoryModelActivity.class, new Intent());
        waitForText(factory.findViewById(R.id.cell_readpoint_address), "\\d+ byte");
        assertTrue(((TextView) factory.findViewById(R.id.tv_phone_info)).getText().toString().contains("SDK_INT:"));

        DownloadSpeedTestActivity speed = AppHost.start(DownloadSpeedTestActivity.class, new Intent());
        waitForText(speed.findViewById(R.id.cell_set_interval), "\\d+");

        AlgoTesterActivity algo = AppHost.start(AlgoTesterActivity.class, new Intent());
        ListView devices = algo.findViewById(R.id.deviceList);
        List<String> folders = new java.util.ArrayList<>();
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            folders.add(((TextView) devices.getAdapter().getView(i, null, devices)).getText().toString());
        }
        assertTrue(folders.toString(), folders.contains(XUser.getLocalDevice(app).getSn()));

        ModelDataActivity model = AppHost.start(ModelDataActivity.class, new Intent());
        waitForText(model.findViewById(R.id.kboverflow_tv), "类型");
        assertEquals(0, ((android.support.v7.widget.RecyclerView) model.findViewById(R.id.modelDataList)).getAdapter().getItemCount());
    }
}
