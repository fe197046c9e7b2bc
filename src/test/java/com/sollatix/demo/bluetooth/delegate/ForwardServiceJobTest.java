/*
 * Runs the whole app against simulated patches and a stub server. Each test makes a patch with
 * PatchJobs.newPatch, logs in through AppHost and binds the patch through the scan screen. It then
 * polls with AppHost.settle until the expected state shows up, with a bounded number of rounds, so
 * a failure ends as an assertion rather than a hang. The inputEcg and minuteFile helpers decode
 * the patch's input samples and the downloaded minute files into shorts, so the two can be
 * compared sample by sample.
 */
package com.sollatix.demo.bluetooth.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.demo.utils.XUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Once bound, the forward service keeps the patch connected and downloads the minutes stored in its flash
 * into minute files that hold the samples of the patch's input ECG file; the app analyses them and uploads
 * them, and the server keeps what it gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForwardServiceJobTest {

    /**
     * Reads the patch's input ECG text file, skipping blank lines and lines starting with '#'.
     * Only the first field of each line is used, with fields split on whitespace, commas or
     * semicolons. A field that is not a number, or is outside the short range, makes
     * Short.parseShort throw and the test fail.
     */
    static short[] inputEcg() throws Exception {
        File file = new File("stubs/patch/ecg-sinus-250hz.txt");
        List<Short> samples = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) samples.add(Short.parseShort(line.split("[\\s,;]+")[0]));
        }
        short[] out = new short[samples.size()];
        for (int i = 0; i < out.length; i++) out[i] = samples.get(i);
        return out;
    }

    /**
     * Decodes 16-bit little-endian samples. The low byte is masked with 0xff and the high byte
     * keeps its sign, so bytes 0x34, 0xFF give 0xFF34, which is -204. A trailing odd byte is
     * dropped.
     */
    static short[] minuteFile(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        short[] out = new short[bytes.length / 2];
        for (int i = 0; i < out.length; i++) out[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        return out;
    }

    /** Minute files (15000 samples of lead I) written under the segment's directory. */
    static List<File> minuteFiles(ECGSegmentData segment) {
        // A null segment gives an empty list, so the polling loops can call this before any record
        // exists.
        List<File> out = new ArrayList<>();
        if (segment == null) return out;
        File[] files = new File(segment.getPeripheralOriginDir()).listFiles();
        // Only files of exactly 30000 bytes count, so files still being written and other files
        // are skipped. listFiles gives null when the directory does not exist.
        if (files != null) for (File f : files) if (f.isFile() && f.length() == 30000) out.add(f);
        return out;
    }

    @After
    public void stopForwardService() {
        // Runs after every test, including one that failed, so that no forward service is left
        // running into the next test.
        PatchJobs.afterJob();
    }

    @Test
    public void downloadsStoredMinutesIntoMinuteFilesOfTheInputSamples() throws Exception {
        // a patch that recorded 6 minutes since its last download, re-bound by the account it belongs to
        PatchJobs.newPatch("S100000101", 6);
        AppHost.loggedIn("13800000101", "pw101", "S100000101");
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        long userId = XUser.getUserId(app);
        String sn = XUser.getLocalDevice(app).getSn();

        List<File> minutes = new ArrayList<>();
        // Stops as soon as three complete minute files exist, or after 120 rounds of settle(500).
        for (int i = 0; i < 120 && minutes.size() < 3; i++) {
            AppHost.settle(500);
            ECGSegmentData segment = LocalECGSegmentDataSQLManger.getInstance().queryLast(userId, sn);
            minutes = minuteFiles(segment);
        }
        assertTrue("downloaded minutes: " + minutes, minutes.size() >= 3);

        short[] input = inputEcg();
        short[] minute = minuteFiles(LocalECGSegmentDataSQLManger.getInstance().queryLast(userId, sn)).get(0).length() > 0
                ? minuteFile(minutes.get(0)) : null;
        assertNotNull(minute);
        assertEquals(15000, minute.length);
        // The input is treated as circular, wrapping with modulo, so the minute may start at any
        // sample. The first k whose next 200 input samples match the minute's first 200 is taken
        // as the offset.
        int offset = -1;
        for (int k = 0; k < input.length && offset < 0; k++) {
            boolean same = true;
            for (int j = 0; j < 200 && same; j++) same = input[(k + j) % input.length] == minute[j];
            if (same) offset = k;
        }
        assertTrue("the minute's first samples are in the input", offset >= 0);
        // Checks all 15000 samples against the input from that offset, wrapping around. With an
        // input of N samples and an offset of N-100, minute sample 100 is compared with input[0].
        for (int j = 0; j < minute.length; j++) assertEquals("sample " + j, input[(offset + j) % input.length], minute[j]);


        // The minutes analysed on the phone (72 bpm, the input's rhythm) go up and the server keeps them
        List<String> records = new ArrayList<>();
        // Polls until the stub server holds a record for this account, for at most 60 rounds.
        for (int i = 0; i < 60 && records.isEmpty(); i++) {
            AppHost.settle(250);
            records = stubs.server.ApiServer.shared().state().records("13800000101");
        }
        assertEquals(1, records.size());
        // The record string is colon-separated: field 1 is the number of bytes kept and field 2 is
        // the heart rate.
        String[] record = records.get(0).split(":");
        assertTrue("bytes kept: " + records, Long.parseLong(record[1]) > 0);
        assertEquals("72", record[2]);
    }

    @Test
    public void aPatchUnboundOnTheServerIsLetGoAtTheNextConnection() throws Exception {
        PatchJobs.newPatch("S100000102", 1);
        AppHost.loggedIn("13800000102", "pw102", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        PatchJobs.stopForwardService();
        // unbound elsewhere (the account's other phone)
        com.sollatix.demo.entity.BleDevice device = XUser.getLocalDevice(app);
        // Changes the binding on the server only, so the phone still holds its local device when
        // the service starts again.
        AppHost.await(o -> com.sollatix.demo.net.RetrofitManger.bindDevice(device, 2, (io.reactivex.observers.ResourceObserver) o));

        // the service starts again (app start) and connects: the user check finds no binding
        org.robolectric.android.controller.ServiceController<BluetoothForwardService> service =
                org.robolectric.Robolectric.buildService(BluetoothForwardService.class).create().startCommand(0, 2);
        // Polls until the service's user check clears the local device, for at most 100 rounds.
        for (int i = 0; i < 100 && XUser.getLocalDevice(app) != null; i++) AppHost.settle(50);
        org.junit.Assert.assertNull(XUser.getLocalDevice(app));
        // isStoppedBySelf is true only if the service called stopSelf itself rather than being
        // stopped by the test.
        assertTrue("the service stops itself", shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void aLinkLostOutOfReachIsMadeAgainWhenThePatchComesBack() throws Exception {
        PatchJobs.newPatch("S100000103", 1);
        AppHost.loggedIn("13800000103", "pw103", "S100000103");
        Application app = AppHost.phone();
        android.app.Activity scan = PatchJobs.bindThroughScan(app);
        android.app.Instrumentation android = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(scan); // the finished scan screen ends; the app is in the background
        android.callActivityOnStop(scan);
        android.callActivityOnDestroy(scan);
        // Waits until the forward service reports a real connection with the scan screen gone, so
        // that the link is held by the service alone.
        for (int i = 0; i < 100 && !BluetoothForwardService.isRealConnected(); i++) AppHost.settle(50);
        assertTrue(BluetoothForwardService.isRealConnected());

        long walkedAway = System.currentTimeMillis();
        // The patch goes out of reach for 3000 ms, which the later timing check relies on.
        com.albetra.bluetooth.library.sim.PatchAir.get().find(XUser.getLocalDevice(app).getMacAddress()).leaveReach(3000);
        for (int i = 0; i < 100 && BluetoothForwardService.isRealConnected(); i++) AppHost.settle(20);
        assertTrue("the loss is noticed", !BluetoothForwardService.isRealConnected());
        // The disconnection time the app stores must be no earlier than the moment the patch left
        // reach.
        assertTrue(com.sollatix.demo.cache.SpCacheManager.getBluetoothDisconnectedTime(app) >= walkedAway);

        for (int i = 0; i < 400 && !BluetoothForwardService.isRealConnected(); i++) AppHost.settle(50);
        assertTrue("connected again", BluetoothForwardService.isRealConnected());
        // Wall-clock check that reconnecting did not happen before the patch's 3000 ms out of
        // reach had passed.
        assertTrue("not before the patch was back", System.currentTimeMillis() - walkedAway >= 3000);
    }

    @Test
    public void thePatchLogsAdcErrorAndOfflineEventAreReportedAndTheLogCleared() throws Exception {
        PatchJobs.newPatch("S200000104", 1);
        com.albetra.bluetooth.library.sim.SimulatedPatch patch = com.albetra.bluetooth.library.sim.PatchAir.get().advertising().get(0);
        // The fault and the button press both happen before any phone connects, so both go only
        // into the patch's log.
        patch.samplingFault(200);
        patch.pressButton(); // no phone connected: noted in the patch's log
        assertEquals("its boot, the fault and the event", 3, patch.logRecordCount());
        AppHost.loggedIn("13800000104", "pw104", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);

        stubs.server.ServiceState server = stubs.server.ApiServer.shared().state();
        // Waits until both the device report and the event have reached the server, for at most
        // 200 rounds.
        for (int i = 0; i < 200 && (server.kept("13800000104", "deviceReports").isEmpty()
                || server.kept("13800000104", "events").isEmpty()); i++) AppHost.settle(50);
        // the boot record is not reported
        assertEquals("[explog S200000104 type=1 ]", server.kept("13800000104", "deviceReports").toString());
        List<Object> events = server.kept("13800000104", "events");
        assertEquals(1, events.size());
        assertEquals("设备记录事件", ((java.util.Map<?, ?>) events.get(0)).get("event_desc"));
        // The patch's log is expected to be emptied after it is reported, so this waits for its
        // count to drop to zero.
        for (int i = 0; i < 200 && patch.logRecordCount() > 0; i++) AppHost.settle(50);
        assertEquals("cleared once reported", 0, patch.logRecordCount());
    }

    @Test
    public void theBatteryTheHomeCardShowsGoesToTheServer() throws Exception {
        PatchJobs.newPatch("S100000105", 1, "patch.battery", "60");
        AppHost.loggedIn("13800000105", "pw105", null);
        Application app = AppHost.phone();
        PatchJobs.bindThroughScan(app);
        AppHost.start(com.sollatix.redesign.ui.activity.MainActivity.class, null);
        int battery = -1;
        // Any value other than 70 keeps the loop polling; if 70 never arrives, the assertion fails
        // with the last value read.
        for (int i = 0; i < 200 && battery != 70; i++) {
            AppHost.settle(50);
            battery = stubs.server.ApiServer.shared().state().battery("13800000105");
        }
        assertEquals("the patch's 60 % as the card shows it", 70, battery);
    }
}
