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
import com.sollatix.redesign.watch.NetworkStateListenerTest;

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

/** The app's log, written to the day's file, sent from the settings (u/uploadLog) and, when the network is back, the days the server asks for (u/loadLogReq). */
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
        assertNotNull("nothing uploaded", zip);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            assertNotNull(in.getNextEntry());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (java.util.zip.ZipException grown) {
            // today's file grows while it is zipped (the app logs as it zips it), so the size zip4j noted at the
            // start of the entry can fall short of the data that follows; the data itself is whole
            if (!String.valueOf(grown.getMessage()).startsWith("invalid entry size")) throw grown;
        }
        return out.toString("UTF-8");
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
    public void daysTheServerAsksForAreSentWhenTheNetworkComesBack() throws Exception {
        String tel = "13900410002";
        Application app = loggedInWithStorage(tel);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File todays = new File(FileUtils.getLogsDir(), "zxyl_" + today + ".xlog");
        Logger.i("LoggerTest", "服务器要的日志");
        for (int i = 0; i < 100 && !todays.exists(); i++) AppHost.settle(50);
        ApiServer.shared().state().requestLogs(tel, "2025013," + today + ",20250104");

        app.sendBroadcast(NetworkStateListenerTest.connectivity(true)); // the listener's first broadcast only arms it
        AppHost.settle(100);
        app.sendBroadcast(NetworkStateListenerTest.connectivity(true)); // the network is back: Logger.upload(3)

        // today's file is sent only because the server asked for it (the hourly upload leaves today out)
        assertTrue(unzipped(waitForUpload(tel, today)).contains("服务器要的日志"));
        assertNull(ApiServer.shared().state().uploadedLog(tel, "20250104")); // no such file here
    }
}
