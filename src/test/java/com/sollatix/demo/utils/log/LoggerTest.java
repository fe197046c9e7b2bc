package com.sollatix.demo.utils.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.redesign.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.zip.ZipInputStream;

import stubs.server.ApiServer;

/** J41: the app's log, written to the day's file, sent from the settings (u/uploadLog) and when the server asks (u/loadLogReq). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoggerTest {

    static Application loggedInWithStorage(String tel) throws Exception {
        AppHost.loggedIn(tel, "pw" + tel.substring(7), null);
        Application app = AppHost.phone();
        AppHost.grantUsualPermissions();
        ((AppContext) app).initStorage();
        return app;
    }

    static String unzipped(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            assertNotNull(in.getNextEntry());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    static byte[] waitForUpload(String tel, String day) throws Exception {
        stubs.server.ServiceState server = ApiServer.shared().state();
        Supplier<byte[]> uploaded = () -> server.uploadedLog(tel, day);
        for (int i = 0; i < 200 && uploaded.get() == null; i++) AppHost.settle(50);
        return uploaded.get();
    }

    @Test
    public void settingsSendsTodaysLogAndFinishedDays() throws Exception {
        String tel = "13900410001";
        loggedInWithStorage(tel);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File finished = new File(FileUtils.getLogsDir(), "zxyl_20250102.xlog");
        finished.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(finished)) {
            out.write("a finished day\n".getBytes(StandardCharsets.UTF_8));
        }
        Logger.i("LoggerTest", "胸闷记录已保存");

        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.cell_log_file_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();

        String todays = unzipped(waitForUpload(tel, today));
        assertTrue(todays, todays.contains("胸闷记录已保存"));
        assertTrue(unzipped(waitForUpload(tel, "20250102")).contains("a finished day"));
        for (int i = 0; i < 100 && finished.exists(); i++) AppHost.settle(50);
        assertFalse(finished.exists()); // a finished day is deleted once sent; today's file stays
        assertTrue(new File(FileUtils.getLogsDir(), "zxyl_" + today + ".xlog").exists());
    }

    @Test
    public void daysTheServerAsksForAreSentAndMalformedOnesSkipped() throws Exception {
        String tel = "13900410002";
        loggedInWithStorage(tel);
        File asked = new File(FileUtils.getLogsDir(), "20250103.log");
        asked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(asked)) {
            out.write("asked day\n".getBytes(StandardCharsets.UTF_8));
        }
        ApiServer.shared().state().requestLogs(tel, "2025013,20250103,20250104");
        new DefaultLogStrategy().upload(1);

        assertTrue(unzipped(waitForUpload(tel, "20250103")).contains("asked day"));
        for (int i = 0; i < 100 && asked.exists(); i++) AppHost.settle(50);
        assertFalse(asked.exists());
        assertNull(ApiServer.shared().state().uploadedLog(tel, "20250104")); // no such file here
    }
}
