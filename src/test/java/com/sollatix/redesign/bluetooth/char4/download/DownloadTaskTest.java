package com.sollatix.redesign.bluetooth.char4.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.bluetooth.delegate.ConsumEvent;
import com.sollatix.demo.bluetooth.delegate.command.NextPackageIdCommand;
import com.sollatix.demo.bluetooth.delegate.command.WriterPointerCommand;
import ndk.ECGUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The download's address check: a packet is parsed only at the address that follows the last one; a packet
 * elsewhere asks the patch once to send again from the expected address (the next package inside the scope, the
 * write pointer outside it), and a packet at the right address re-arms the check. The minute split: a minute of
 * 300 packages between two time tags is saved as a minute file; a short one is read again from its time tag.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private final List<ConsumEvent> resends = new ArrayList<>();

    @Subscribe
    public void onEvent(ConsumEvent event) {
        if (event.type == ConsumEvent.TYPE_COMMAND) resends.add(event);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.phone();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static void packet(int address) {
        byte[] packet = new byte[24]; // 4-byte address and 20 bytes of body without any tag
        System.arraycopy(ECGUtils.reverseIntToByte(address, 4), 0, packet, 0, 4);
        DownloadTask.newInstance(packet, 10001L, "S100000001", 0).run();
    }

    private static void scope(int start, int end) {
        assertTrue(DownloadManager.getInstance().setDownloadScope(ECGUtils.reverseIntToByte(start, 4), ECGUtils.reverseIntToByte(end, 4)));
    }

    @Test
    public void aPacketOutOfPlaceAsksOnceForTheExpectedAddress() {
        scope(1000, 5000);
        packet(1000);
        assertEquals(1020, DownloadCacheHelper.getInstance().getDownloadedAddress());
        assertEquals(0, resends.size());

        packet(1100);
        packet(1120);
        assertEquals(1, resends.size());
        assertTrue(resends.get(0).command instanceof NextPackageIdCommand);
        assertEquals(1020, DownloadCacheHelper.getInstance().getDownloadedAddress());

        packet(1020);
        assertEquals(1040, DownloadCacheHelper.getInstance().getDownloadedAddress());
        packet(1200);
        assertEquals(2, resends.size());
    }

    @Test
    public void outsideTheScopeTheWritePointerIsSetAgain() {
        scope(1000, 1030);
        packet(1000);
        packet(1020);
        assertEquals(1040, DownloadCacheHelper.getInstance().getDownloadedAddress());
        packet(1100);
        assertEquals(1, resends.size());
        assertTrue(resends.get(0).command instanceof WriterPointerCommand);
    }

    /** A minute as the patch stores it: time tag, then packages of 50 equal samples (value p % 100 for package p). */
    private static void minute(java.io.ByteArrayOutputStream out, int timestamp, int packages) {
        out.write(0x00); out.write(0x11); out.write(0x22); out.write(0x33);
        for (int k = 0; k < 4; k++) out.write(timestamp >>> (8 * k));
        out.write(0xCC); out.write(0xDD); out.write(0xEE); out.write(0xFF);
        for (int p = 0; p < packages; p++) {
            int v = p % 100;
            byte[] block = {(byte) (v >> 8), (byte) v, 0, 1, 0, 0, 0, 0, 0, 0, 0}; // first sample, 1 bit, 49 zero differences
            out.write(0xA5); out.write(0xA5); out.write(block.length);
            out.write(block, 0, block.length);
            out.write(0x5A); out.write(0x5A);
        }
    }

    @Test
    public void aWholeMinuteIsSavedAndAShortOneAskedForAgainFromItsStart() throws Exception {
        com.sollatix.demo.AppHost.loggedIn("13800000097", "pw097", null);
        int t0 = (int) (System.currentTimeMillis() / 1000) - 600;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        minute(out, t0, 300);
        int second = 1000 + out.size();
        minute(out, t0 + 60, 299); // one package short
        minute(out, t0 + 120, 300);
        byte[] flash = out.toByteArray();
        scope(1000, 1000 + flash.length + 100);
        for (int at = 0; at + 20 <= flash.length; at += 20) {
            byte[] packet = new byte[24];
            System.arraycopy(ECGUtils.reverseIntToByte(1000 + at, 4), 0, packet, 0, 4);
            System.arraycopy(flash, at, packet, 4, 20);
            DownloadTask.newInstance(packet, 10097L, "S100000097", 0).run();
            if (DownloadCacheHelper.getInstance().getDownloadedAddress() != 1000 + at + 20) break;
        }
        // the short minute is read again from its time tag
        assertEquals(second, DownloadCacheHelper.getInstance().getDownloadedAddress());

        com.sollatix.demo.entity.ecgEntity.ECGSegmentData segment =
                com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger.getInstance().queryLast(10097L, "S100000097");
        java.io.File[] files = new java.io.File(segment.getPeripheralOriginDir()).listFiles(f -> f.isFile() && f.length() == 30000);
        assertEquals(1, files.length);
        byte[] saved = java.nio.file.Files.readAllBytes(files[0].toPath());
        for (int j = 0; j < 15000; j += 49) assertEquals((j / 50) % 100, (saved[2 * j] & 0xff) | (saved[2 * j + 1] << 8));
    }
}
