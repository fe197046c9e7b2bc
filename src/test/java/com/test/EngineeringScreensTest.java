/*
 * Opens engineering activities directly under Robolectric against a bound patch and the
 * replacement API server. The first test waits for the read-pointer cell to show a byte count and
 * the interval cell to show a number, checks the phone info, and requires the local device's SN
 * among the algorithm tester's folders. The second picks a recording type from a popup, waits for
 * a zip entry, confirms it, and polls the server state until one record appears for the user.
 * waitForText does all the waiting on screen text, and stopForwardService runs after each test.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetra.bluetooth.library.sim.PatchAir;
import com.sollatix.demo.AppContext;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.ApiServer;

/**
 * The engineering screens, outside the market build's routes, started directly on a bound patch: the
 * patch's read pointer and connection interval queried, the user's patch folders listed, a reference recording
 * of the (hard-coded) reference server re-analysed and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EngineeringScreensTest {

    /**
     * Runs after both tests, including the second, which never binds a patch.
     */
    @After
    public void stopForwardService() {
        PatchJobs.stopForwardService();
    }

    /**
     * Polls up to 100 times with 50 ms settles between tries. String.matches needs the whole text
     * to match, so "\\d+ byte" accepts "512 byte" but not "read 512 byte". On timeout the error
     * lists every text it saw.
     */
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
        // getView builds a fresh row for each index and casts it to TextView, so a row layout that
        // is not a single TextView would throw here.
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            folders.add(((TextView) devices.getAdapter().getView(i, null, devices)).getText().toString());
        }
        assertTrue(folders.toString(), folders.contains(XUser.getLocalDevice(app).getSn()));
    }

    /** A reference recording of a type is listed, downloaded, re-analysed and uploaded to the user's records. */
    @Test
    public void aReferenceRecordingIsReanalysedAndUploaded() throws Exception {
        // the screen uploads as the patch it names (S1C330079B), which the user has bound
        AppHost.loggedIn("13900800004", "pw800004", "S1C330079B");
        Application app = AppHost.phone();
        AppHost.grantUsualPermissions();
        ((AppContext) app).initStorage();

        ModelDataActivity model = AppHost.start(ModelDataActivity.class, new Intent());
        // Waits until the title text matches the type label exactly, which shows the screen has
        // loaded.
        waitForText(model.findViewById(R.id.kboverflow_tv), "类型");
        model.findViewById(R.id.kboverflow_tv).performClick();
        AppHost.settle(200);
        // The type list is whatever popup window appeared last, and its content view is cast to
        // RecyclerView.
        RecyclerView types = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
        AppHost.tap(types, 1); // 窦性心律
        RecyclerView list = model.findViewById(R.id.modelDataList);
        // Waits for an entry shaped like "S12-3.zip[...]", meaning the list for the chosen type
        // has loaded.
        waitForText(list, "S\\d+-\\d+\\.zip\\[.*\\]");

        AppHost.tap(list, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Clicks every touchable TextView in the dialog whose text equals the confirm string.
        for (View v : picker.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(app.getString(R.string.makeSure))) v.performClick();
        }
        List<String> records = ApiServer.shared().state().records("13900800004");
        // Polls up to 300 × 100 ms, because the download, analysis and upload finish
        // asynchronously.
        for (int i = 0; i < 300 && records.isEmpty(); i++) {
            AppHost.settle(100);
            records = ApiServer.shared().state().records("13900800004");
        }
        // "appEcgId:bytes:bpm:complete": the two minutes of the sinus file, at their rate of 72 a minute
        assertEquals(records.toString(), 1, records.size());
        String[] record = records.get(0).split(":");
        assertEquals("true", record[3]);
        // The rate must be within 2 of 72, so anything from 70 to 74 passes.
        assertEquals(72, Integer.parseInt(record[2]), 2);
    }
}
