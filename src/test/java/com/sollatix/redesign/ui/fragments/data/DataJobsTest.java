package com.sollatix.redesign.ui.fragments.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.ECGUploadStatus;
import com.sollatix.demo.net.RetrofitManger;
import com.obdero.extern.network.NetResponse;
import com.sollatix.demo.R;
import com.sollatix.redesign.ui.activity.MainActivity;

import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Data tab's jobs run from the main screen of a logged-in user whose records the app downloaded from
 * the simulated patch, analysed and uploaded, or (for other days' formats and jobs beside) uploaded by the app's own
 * upload call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DataJobsTest {

    private static final String SN = "ECG20240001";

    @After
    public void patchAway() {
        PatchJobs.afterJob();
    }

    /**
     * A new user binds a simulated patch that recorded 5 minutes of the ECG file (72 /min): the app downloads,
     * analyses and uploads them (one record: the app sends minutes in fives).
     */
    public static void recordedByThePatch(String tel, String serial) throws Exception {
        // the Data tab shows today: close to midnight the run waits until the 5 minutes before now and the checks
        // after them lie within one day
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (minute < 6 || minute >= 24 * 60 - 5) {
            Thread.sleep((todayAt(0, 6) + (minute < 6 ? 0 : 86_400)) * 1000 - System.currentTimeMillis());
        }
        PatchJobs.newPatch(serial, 5);
        AppHost.loggedIn(tel, "pw" + tel.substring(8), serial);
        PatchJobs.bindThroughScan(AppHost.phone());
        stubs.server.ServiceState server = stubs.server.ApiServer.shared().state();
        for (int i = 0; i < 240 && server.records(tel).isEmpty(); i++) AppHost.settle(250);
        assertEquals(1, server.records(tel).size());
    }

    /** Uploads one record through the app's upload (status query + upload): minutes of 250 Hz lead-1 samples. */
    public static long upload(long appId, long startSec, int minutes, int bpm, String appVer) throws Exception {
        return upload(appId, startSec, minutes, bpm, appVer, false);
    }

    /** As above; with {@code beats}, the zip also holds the beat marks (other_annotation) the app keeps from the patch. */
    static long upload(long appId, long startSec, int minutes, int bpm, String appVer, boolean beats) throws Exception {
        Application app = AppHost.phone();
        File zip = new File(app.getFilesDir(), "rec-" + appId + "-seg-1.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int m = 0; m < minutes; m++) {
                out.putNextEntry(new ZipEntry(String.valueOf(startSec + 60L * m)));
                byte[] raw = new byte[15000 * 2];
                int beat = 250 * 60 / bpm;
                for (int i = 0; i < 15000; i++) {
                    int k = i % beat;
                    short v = (short) (k < 5 ? 1000 - k * 200 : 0);
                    raw[2 * i] = (byte) v;
                    raw[2 * i + 1] = (byte) (v >> 8);
                }
                out.write(raw);
                out.closeEntry();
            }
            if (beats) {
                // 14-byte groups (app before 3.2.0): sample number (4 bytes, little endian), type 1 (normal);
                // the app uploads with annoIndexBased, marks counted 884 samples behind the wave.
                out.putNextEntry(new ZipEntry("other_annotation"));
                for (int n = 0; n < minutes * 15000; n += 250 * 60 / bpm) {
                    int a = n - 884;
                    if (a >= 0) out.write(new byte[]{(byte) a, (byte) (a >> 8), (byte) (a >> 16), 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                }
                out.closeEntry();
            }
        }
        ECGSegmentData segment = new ECGSegmentData();
        segment.setId(appId);
        segment.setCreateTime((int) startSec);
        segment.setDeviceSn(SN);
        segment.setAvgBpm(bpm);
        segment.setAppAlgVer("1.0");
        segment.setAppVer(appVer);
        segment.setStartTimestamp(startSec);
        segment.setStopTimestamp(startSec + 60L * minutes);
        ECGPartSegment part = new ECGPartSegment();
        part.setId(appId);
        part.setZipPath(zip.getPath());
        part.setZipName(zip.getName());
        part.setStartTime(String.valueOf(startSec));
        part.setEndTime(String.valueOf(startSec + 60L * (minutes - 1)));
        part.setIsLast(1);
        NetResponse<ECGUploadStatus> answer = AppHost.await(o -> RetrofitManger.uploadECGPartData(segment, part, o));
        assertEquals(1, answer.getCallResult());
        return answer.getData().getEcgId();
    }

    /** Today at the given local time, in seconds; the calendar shows the current month. */
    public static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    static void tap(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle(200);
    }

    static void clickText(View root, String text) {
        if ((root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()))
                || (root instanceof com.sollatix.redesign.widget.indictor.FixClipPagerTitleView
                && text.equals(((com.sollatix.redesign.widget.indictor.FixClipPagerTitleView) root).getText()))) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Taps today's cell in the month views under {@code root}, as the user's finger would. */
    public static boolean tapToday(View root) {
        if (root instanceof com.albetra.smartcalendar.MonthView && root.getWidth() > 0) {
            com.albetra.smartcalendar.MonthView month = (com.albetra.smartcalendar.MonthView) root;
            com.albetra.smartcalendar.CalendarDay today = com.albetra.smartcalendar.utils.CalendarUtils.getToday();
            for (int y = 0; y < month.getHeight(); y += 8) {
                for (int x = 0; x < month.getWidth(); x += 8) {
                    com.albetra.smartcalendar.CalendarDay day = month.getDayFromLocation(x, y);
                    if (day != null && day.isSameDay(today)) {
                        tap(month, x, y);
                        return true;
                    }
                }
            }
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (tapToday(((android.view.ViewGroup) root).getChildAt(i))) return true;
            }
        }
        return false;
    }

    static MainActivity dataTab() {
        MainActivity main = AppHost.start(MainActivity.class, null);
        main.findViewById(R.id.tab_data).performClick();
        AppHost.settle(4000);
        return main;
    }

    @Test
    public void dayStatisticsAskADoctorAndTheRecordOfThePatchsMinutes() throws Exception {
        recordedByThePatch("13800000020", "S100000220");

        MainActivity main = dataTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.modulCompat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.oldShowModul).getVisibility());

        // The ECG file's 72 /min throughout the 5 minutes: 360 beats.
        main.findViewById(R.id.viewDayStatisticsBtn).performClick();
        Activity statistics = AppHost.follow(main);
        AppHost.settle(500);
        View summary = statistics.findViewById(R.id.summaryBasicModule);
        summary.requestRectangleOnScreen(new android.graphics.Rect(0, 0, summary.getWidth(), summary.getHeight()), true);
        android.graphics.Rect seen = new android.graphics.Rect(); // scrolled into view, the whole summary is on screen
        assertTrue(seen.toString(), summary.getHeight() > 0 && summary.getGlobalVisibleRect(seen) && seen.height() == summary.getHeight());
        List<String> shown = new java.util.ArrayList<>();
        for (String text : AppHost.texts(summary)) {
            shown.add(text.substring(text.lastIndexOf('\n') + 1)); // label, then the value
        }
        assertTrue(shown.toString(), shown.contains("72") && shown.contains("360"));

        // Ask a doctor.
        main.findViewById(R.id.go_jd_ask).performClick();
        Activity ask = AppHost.follow(main);
        assertEquals("com.sollatix.redesign.ui.JDAskActivity", ask.getClass().getName());

        // The day's record: its beats marked on the wave's R peaks, its heart-rate chart from them the rates
        // of the ECG file's beats (its R peaks: its highest points above half the tallest; played on in a loop).
        List<Integer> peaks = new java.util.ArrayList<>();
        List<Integer> ecg = new java.util.ArrayList<>();
        for (String line : java.nio.file.Files.readAllLines(new File("stubs/patch/ecg-sinus-250hz.txt").toPath())) {
            if (!line.startsWith("#")) ecg.add(Integer.parseInt(line.trim().split("\\s+")[0]));
        }
        int tallest = java.util.Collections.max(ecg);
        for (int i = 1; i + 1 < ecg.size(); i++) {
            if (ecg.get(i) > tallest / 2 && ecg.get(i) >= ecg.get(i - 1) && ecg.get(i) > ecg.get(i + 1)) peaks.add(i);
        }
        float slowest = 60f * 250 / (peaks.get(0) + ecg.size() - peaks.get(peaks.size() - 1)), fastest = slowest;
        for (int k = 1; k < peaks.size(); k++) {
            slowest = Math.min(slowest, 60f * 250 / (peaks.get(k) - peaks.get(k - 1)));
            fastest = Math.max(fastest, 60f * 250 / (peaks.get(k) - peaks.get(k - 1)));
        }
        Activity segments = AppHost.start(com.sollatix.redesign.ui.activity.SegmentListActivity.class, new android.content.Intent()
                .putExtra("date", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA).format(new java.util.Date())));
        android.support.v7.widget.RecyclerView list = segments.findViewById(R.id.history_data_list);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) AppHost.settle(100);
        View item = list.getChildAt(0);
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        Activity detail = AppHost.follow(segments);
        com.obdero.custom.chart.view.HeartRateChartView rate = detail.findViewById(R.id.heartRateChartView);
        for (int i = 0; i < 100 && rate.getChartData() == null; i++) AppHost.settle(100);
        com.albetra.luckychart.model.ECGPointValue[] wave =
                ((com.albetra.luckychart.charts.ECGChartView) detail.findViewById(R.id.cardiogramChartView)).getChartData().getDataContainer().getValues();
        for (int i = 0; i < wave.length; i++) {
            // a mark lies on its R peak: the highest point around it is at most 1 sample (4 ms) away
            int top = i;
            for (int k = Math.max(0, i - 50); wave[i].isRPeak() && k < Math.min(wave.length, i + 50); k++) {
                if (wave[k].getValue(0) > wave[top].getValue(0)) top = k;
            }
            assertTrue("mark at " + i + ", R at " + top, Math.abs(top - i) <= 1);
        }
        int beats = 0;
        float sum = 0;
        for (Object v : rate.getChartData().getValueContainers().get(0).getValues()) {
            float bpm = ((com.obdero.custom.chart.model.HeartRateValue) v).getCoorY();
            if (bpm > 0) {
                assertTrue(bpm + " of " + slowest + " to " + fastest, bpm > slowest - 3 && bpm < fastest + 3);
                sum += bpm;
                beats++;
            }
        }
        // 5 minutes of it, less the first samples (the algorithm's blank; the first window's start)
        assertEquals(5 * peaks.size() / 2f, beats, 10f);
        assertEquals(60f * 250 * peaks.size() / ecg.size(), sum / beats, 1f);
    }

    @Test
    public void theDataOfAFamilyMemberWhoAgreed() throws Exception {
        Application app = AppHost.phone();
        AppHost.loggedIn("13800000024", "pw024", SN);
        upload(41, todayAt(0, 5), 4, 80, "2.9.1");
        AppHost.loggedIn("13800000025", "pw025", null);
        long kinId = AppHost.<com.sollatix.redesign.entity.KinUserInfo>await(o -> RetrofitManger.getUserInfoByPhoneNum("13800000024", o)).getUserId();
        AppHost.await(o -> RetrofitManger.sendKinListRequest(kinId, 1, o));
        // The asked member agrees on the app, then the asking user is back.
        AppHost.<Boolean>await(o -> RetrofitManger.login(app, "13800000024", "pw024", 0, o));
        long frId = AppHost.<List<com.sollatix.redesign.entity.KinBindInfo>>await(o -> RetrofitManger.getFrPassiveUsers(o, "0")).get(0).getFrId();
        AppHost.await(o -> RetrofitManger.operateKinLinkRequest(frId, 1, (io.reactivex.observers.ResourceObserver) o));
        AppHost.<Boolean>await(o -> RetrofitManger.login(app, "13800000025", "pw025", 0, o));
        com.sollatix.demo.utils.XUser.setCurrentSelectedKin(null);

        MainActivity main = dataTab();
        // Nothing recorded by the user: the month is empty until the member is picked.
        assertEquals(View.GONE, main.findViewById(R.id.modulCompat).getVisibility());
        clickText(main.findViewById(R.id.kinIndicator), "父亲(U0024)");
        AppHost.settle(3000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.modulCompat).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewDayStatisticsBtn).getVisibility());
    }

    @Test
    public void oldStyleDaySummaryLeadsToTheSegmentsAndARecord() throws Exception {
        AppHost.loggedIn("13800000021", "pw021", SN);
        AppHost.grantUsualPermissions();
        upload(11, todayAt(0, 5), 2, 75, "2.6.0", true);

        MainActivity main = dataTab();
        View old = main.findViewById(R.id.oldShowModul);
        assertEquals(View.VISIBLE, old.getVisibility());
        assertEquals("150", ((android.widget.TextView) old.findViewById(R.id.tv_total_heart_count)).getText().toString());

        // The day's raw data: its segments, then a record.
        old.findViewById(R.id.tv_origin_data).performClick();
        Activity segments = AppHost.follow(main);
        AppHost.settle(1500);
        android.support.v7.widget.RecyclerView list = segments.findViewById(R.id.history_data_list);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        Activity detail = AppHost.follow(segments);
        assertEquals("com.sollatix.demo.ui.activity.ECGHistoryDetailActivity", detail.getClass().getName());
        // The record is fetched (u/findDownloadAddr + download), unzipped and parsed: the waveform holds its
        // 2 min of 250 Hz samples less the 150 the first window drops; the heart-rate chart has the 75 bpm beats
        // (from the second mark on) on the wave's peaks (every 200 samples).
        com.albetra.luckychart.charts.ECGChartView wave = detail.findViewById(R.id.cardiogramChartView);
        for (int i = 0; i < 50 && wave.getChartData() == null; i++) AppHost.settle(100);
        assertEquals(2 * 60 * 250 - 150, wave.getChartData().getDataContainer().size());
        com.obdero.custom.chart.view.HeartRateChartView rate = detail.findViewById(R.id.heartRateChartView);
        int beats = 0;
        for (Object v : rate.getChartData().getValueContainers().get(0).getValues()) {
            float bpm = ((com.obdero.custom.chart.model.HeartRateValue) v).getCoorY();
            if (bpm > 0) {
                assertEquals(75f, bpm, 0.01f);
                assertEquals(200 - 150, (int) ((com.obdero.custom.chart.model.HeartRateValue) v).getCoorX() % 200);
                beats++;
            }
        }
        assertEquals(144, beats);
    }

    @Test
    public void abnormalSnippetOfAReminderIsShownAndShared() throws Exception {
        recordedByThePatch("13800000023", "S100000223");
        // The app's own reminder of a too fast heart rate, 3 minutes ago: within the minutes the patch recorded;
        // the snippet's ECG comes from the zip the app uploaded (u/loadEcgData).
        RetrofitManger.saveScreenNotice(1, (int) (System.currentTimeMillis() / 1000 - 180));
        AppHost.settle(500);

        MainActivity main = dataTab();
        View events = main.findViewById(R.id.abnormalEventModul);
        assertEquals(View.VISIBLE, events.getVisibility());
        events.findViewById(R.id.showEventSnippetContainer).performClick();
        AppHost.settle(1500);
        Activity snippets = AppHost.follow(main);
        AppHost.settle(3000);
        List<String> shown = AppHost.texts(snippets.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("1"));
        android.widget.EditText number = snippets.findViewById(R.id.input_edit);
        number.append("二1"); // The number field takes digits only, which 跳转 reads as a number
        assertEquals("1", number.getText().toString());
        android.widget.ImageView strip = snippets.findViewById(R.id.snippet_img);
        android.graphics.RectF drawn = new android.graphics.RectF(strip.getDrawable().getBounds());
        strip.getImageMatrix().mapRect(drawn);
        // the 30 s strip (wider than tall, not the square placeholder) spans the screen
        assertTrue(drawn.toString(), drawn.width() > drawn.height());
        assertEquals(drawn.toString(), snippets.getWindow().getDecorView().getWidth(), drawn.width(), 1f);
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertTrue("the snippet's ECG: " + toast, toast == null || !toast.endsWith(" ]")); // "message [ code ]" on an error
        // in millivolts: the ECG file's R waves (102 counts at 81 counts a millivolt) about 1 mV high
        Object snippet = ((android.support.v4.app.FragmentActivity) snippets).getSupportFragmentManager().getFragments().get(0);
        float[] mv = org.robolectric.util.ReflectionHelpers.<com.sollatix.redesign.entity.AnalyseResult.SnippetData>getField(snippet, "currentSnippetData").getDataArray();
        float top = 0;
        for (float v : mv) top = Math.max(top, v);
        assertEquals(1.26f, top, 0.1f);
        // The R waves are whole: no trace on the strip's top edge, where the first row's clip cut them flat
        android.graphics.Bitmap img = android.graphics.BitmapFactory.decodeFile(org.robolectric.util.ReflectionHelpers.<com.sollatix.redesign.entity.AnalyseResult.SnippetData>getField(snippet, "currentSnippetData").getImgPath());
        for (int x = 0; x < img.getWidth(); x++) assertTrue("R wave cut at x " + x, android.graphics.Color.red(img.getPixel(x, 1)) > 64);
        snippets.findViewById(R.id.share).performClick();
        AppHost.settle(3000);
        // Shared as an image through the system's chooser.
        assertEquals(android.content.Intent.ACTION_CHOOSER, org.robolectric.Shadows.shadowOf(snippets).getNextStartedActivity().getAction());
    }

    @Test
    public void reportListIsEmptyAndOrderingWithoutAVoucherGoesNowhere() throws Exception {
        AppHost.loggedIn("13800000022", "pw022", SN);
        upload(21, todayAt(0, 5), 2, 75, "2.9.1");
        MainActivity main = AppHost.start(MainActivity.class, null);
        main.findViewById(R.id.mySelf).performClick();
        AppHost.settle(500);
        main.findViewById(R.id.cell_report).performClick();
        Activity container = AppHost.follow(main);
        AppHost.settle(1500);
        List<String> reports = AppHost.texts(container.getWindow().getDecorView());
        assertTrue(reports.toString(), reports.contains(container.getString(R.string.click_to_add_report)));

        // The sample report from the app's assets, after the user's yes.
        clickText(container.getWindow().getDecorView(), container.getString(R.string.example));
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(ask.getWindow().getDecorView(), container.getString(R.string.open));
        Activity pdf = AppHost.follow(container);
        AppHost.settle(1500);
        com.github.barteksc.pdfviewer.PDFView sample = pdf.findViewById(R.id.reportPdfView);
        assertEquals(1, sample.getPageCount());

        // A day's report as the list hands it to the viewer: made on the server (u/printPdf), downloaded, shown.
        List<com.sollatix.demo.entity.ReportEntity> days = AppHost.await(o -> RetrofitManger.ecgRepList("2000-01-01", o));
        Activity report = AppHost.start(com.sollatix.demo.ui.activity.PdfReportActivity.class,
                new android.content.Intent().putParcelableArrayListExtra("report", new java.util.ArrayList<>(days)));
        AppHost.settle(2500);
        com.github.barteksc.pdfviewer.PDFView shown = report.findViewById(R.id.reportPdfView);
        assertEquals(1, shown.getPageCount());
        assertTrue(shown.getPageText(0).toString(), shown.getPageText(0).isEmpty() || shown.getPageText(0).contains("Beats: 150"));

        // The empty list's add link opens the order flow; the report types come without vouchers.
        container.findViewById(R.id.tv_add_report).performClick();
        Activity apply = AppHost.follow(container);
        AppHost.settle(1500);
        List<String> types = AppHost.texts(apply.getWindow().getDecorView());
        assertTrue(types.toString(), types.contains(apply.getString(R.string.has_voucher_count, "0")));
        android.support.v7.widget.RecyclerView typeList = apply.findViewById(R.id.report_type_list);
        View first = typeList.getChildAt(0);
        first.performClick();
        AppHost.settle(1500);
        // Today, the day with the record, tapped on the smart calendar; then on to the confirmation.
        assertTrue(tapToday(apply.findViewById(R.id.fuckCalendarView)));
        apply.findViewById(R.id.btn_next).performClick();
        AppHost.settle(1500);
        assertEquals("0小时2分钟", ((android.widget.TextView) apply.findViewById(R.id.tv_record_time)).getText().toString());
        apply.findViewById(R.id.btn_submit).performClick();
        AppHost.settle(300);
        // Without a voucher the user is offered one from the shop; nothing is ordered.
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), apply.getString(R.string.voucher_get));
        AppHost.settle(800);
        Activity shop = AppHost.follow(apply);
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertTrue(toast, shop != null || apply.getString(R.string.buy_voucher_from_market).equals(toast));
        List<?> orders = AppHost.await(o -> RetrofitManger.loadAnalysisOrders("2147483647", "1",
                new com.sollatix.redesign.observers.HttpResObserver<List<com.sollatix.redesign.entity.AnalysisOrderEntity>>() {
                    @Override
                    public void onRequestResult(List<com.sollatix.redesign.entity.AnalysisOrderEntity> result) {
                        o.onNext(result);
                    }
                }));
        assertTrue(orders.isEmpty());
    }

}
