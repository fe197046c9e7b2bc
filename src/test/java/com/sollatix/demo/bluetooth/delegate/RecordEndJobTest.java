package com.sollatix.demo.bluetooth.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.albetra.bluetooth.library.sim.PatchAir;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.redesign.ui.activity.SegmentListActivity;
import com.test.algo.AlgoTesterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A record that ends: the wearer switches the patch off for a while, so the app finds the gap
 * between its minutes ("心电仪关机"), closes the record, analyses and uploads its last part and keeps it as a zip;
 * the record's detail opens from that local copy, and the engineering re-run analyses the unzipped minutes again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordEndJobTest {

    @After
    public void afterJob() {
        PatchJobs.afterJob();
    }

    private static void clickRowOf(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            ((View) root.getParent()).performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickRowOf(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** Waits until the file exists and has kept its size for 1.5 s (the re-run writes it minute by minute). */
    private static File written(File file) {
        long size = -1;
        int same = 0;
        for (int i = 0; i < 600; i++) {
            AppHost.settle(500);
            same = file.isFile() && file.length() > 0 && file.length() == size ? same + 1 : 0;
            if (same == 3) return file;
            size = file.length();
        }
        throw new AssertionError(file + " not written");
    }

    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) return i;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void aRecordEndedBySwitchingThePatchOffIsFinishedOpenedAndAnalysedAgain() throws Exception {
        PatchJobs.newPatch("S100000241", 2);
        AppHost.loggedIn("13800000241", "pw241", "S100000241");
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        long userId = XUser.getUserId(app);
        String sn = XUser.getLocalDevice(app).getSn();
        ECGSegmentData record = null;
        for (int i = 0; i < 240 && ForwardServiceJobTest.minuteFiles(record).size() < 2; i++) {
            AppHost.settle(500);
            record = LocalECGSegmentDataSQLManger.getInstance().queryLast(userId, sn);
        }
        assertTrue(ForwardServiceJobTest.minuteFiles(record).size() >= 2);

        // Off for longer than the 70 s the app takes for a gap between minutes, then on again
        PatchAir.get().find(XUser.getLocalDevice(app).getMacAddress()).switchOff(72_000);
        ECGSegmentData ended = record;
        for (int i = 0; i < 600 && ended.getSegmentStatus() != 3; i++) {
            AppHost.settle(500);
            ended = LocalECGSegmentDataSQLManger.getInstance().querySpecifiedLocalECGData(userId, record.getId());
        }
        assertEquals("finished, its last part uploaded", 3, ended.getSegmentStatus());
        assertEquals("ended by the patch switched off", 1, ended.getCompletedCause());
        File zip = FileUtils.getEcgdataCacheZipFilePath(sn, sn + "-" + ended.getStartTimestamp() + ".zip");
        assertTrue(zip.isFile());
        assertEquals(zip.getAbsolutePath(), ended.getCacheZipFilePath());
        // the server has it whole (id:bytes:bpm:complete), at the input's 72 beats a minute
        String id = ended.getId() + ":";
        List<String> kept = stubs.server.ApiServer.shared().state().records("13800000241");
        assertTrue(kept.toString(), kept.stream().anyMatch(r -> r.startsWith(id) && r.endsWith(":72:true")));

        // 原始数据 of the record's day (the Data tab's link), the record's detail from the local zip
        AppHost.grantUsualPermissions();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(ended.getStartTimestamp() * 1000L));
        Activity segments = AppHost.start(SegmentListActivity.class, new Intent().putExtra("date", day));
        android.support.v7.widget.RecyclerView list = segments.findViewById(R.id.history_data_list);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) AppHost.settle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        AppHost.tap(list, 0);
        AppHost.settle(200);
        Activity detail = AppHost.follow(segments);
        assertEquals("com.sollatix.demo.ui.activity.ECGHistoryDetailActivity", detail.getClass().getName());
        com.albetra.luckychart.charts.ECGChartView wave = detail.findViewById(R.id.cardiogramChartView);
        for (int i = 0; i < 100 && wave.getChartData() == null; i++) AppHost.settle(100);
        File origin = new File(FileUtils.getEcgdataCacheOriginalDir(sn, String.valueOf(ended.getStartTimestamp())));
        File[] minutes = origin.listFiles(FileUtils.filter());
        assertTrue(minutes.length >= 2);
        assertNotNull(wave.getChartData());
        assertEquals(minutes.length * 15000 - 150, wave.getChartData().getDataContainer().size());

        // The record's minutes analysed again (历史), then its beats written out (心搏)
        AlgoTesterActivity algo = AppHost.start(AlgoTesterActivity.class, new Intent());
        ListView devices = algo.findViewById(R.id.deviceList);
        devices.performItemClick(null, row(devices, sn), 0);
        ListView data = algo.findViewById(R.id.list);
        String started = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ended.getStartTimestamp() * 1000L));
        int at = row(data, started);
        File annotation = new File(origin, "other_annotation");
        annotation.delete();
        data.performItemClick(null, at, at);
        clickRowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "历史");
        written(annotation);
        data.getOnItemLongClickListener().onItemLongClick(data, null, at, at);
        clickRowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "心搏");
        List<String> beats = Files.readAllLines(written(new File(origin, "annotationIndex.txt")).toPath());
        // the input's sinus rhythm: about 72 beats a minute
        assertTrue(beats.size() + " beats in " + minutes.length + " min", Math.abs(beats.size() - 72 * minutes.length) <= 3 * minutes.length);
    }
}
