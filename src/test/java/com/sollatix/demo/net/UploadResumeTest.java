/*
 * Uploads one ECG part from a zip file to the stub server and reads back the server's record of
 * it. The assertions show that record as id, bytes held, average bpm and whether it is whole,
 * separated by colons. One test repeats the upload of a part the server already holds and gets the
 * same record id back with nothing resent. The other cuts the connection after 10000 bytes and
 * shows that the retry sends only the remainder and completes the record.
 */
package com.sollatix.demo.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obdero.extern.network.NetResponse;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.ECGUploadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The upload's status codes (u/loadEcgUploadStatus before b/uploadEcg): nothing held → the whole part goes up;
 * the part already held whole (1001) → not sent again, answered as uploaded with the server's record id; the part
 * held in part (1 with its offset and length) → only the rest is sent and the server joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadResumeTest {

    private static final String TEL = "13800000111";

    /**
     * The segment id 7 and average 72 bpm reappear as the first and third fields of the server's
     * record, as in "7:10000:72:false".
     */
    private static NetResponse<ECGUploadStatus> upload(File zip) {
        ECGSegmentData segment = new ECGSegmentData();
        segment.setId(7);
        segment.setCreateTime(1_700_000_000);
        segment.setDeviceSn("S100000111");
        segment.setAvgBpm(72);
        segment.setAppAlgVer("1.0");
        segment.setAppVer("2.9.1");
        segment.setStartTimestamp(1_700_000_000L);
        segment.setStopTimestamp(1_700_000_120L);
        ECGPartSegment part = new ECGPartSegment();
        part.setId(1);
        part.setZipPath(zip.getPath());
        part.setZipName(zip.getName());
        part.setStartTime("1700000000");
        part.setEndTime("1700000060");
        part.setIsLast(1);
        return AppHost.await(o -> RetrofitManger.uploadECGPartData(segment, part, o));
    }

    @Test
    public void aPartHeldWholeIsNotSentAgain() throws Exception {
        AppHost.loggedIn(TEL, "pw111", "S100000111");
        Application app = AppHost.phone();
        File zip = new File(app.getFilesDir(), "S100000111-1700000000_seg-0.zip");
        // 30000 zero bytes compress well, so this zip is small.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("1700000000"));
            out.write(new byte[30000]);
            out.closeEntry();
        }

        NetResponse<ECGUploadStatus> first = upload(zip);
        assertEquals(1, first.getCallResult());
        // After the first upload the account holds one record.
        assertEquals(1, stubs.server.ApiServer.shared().state().records(TEL).size());
        String kept = stubs.server.ApiServer.shared().state().records(TEL).get(0);
        // The record's second field is the bytes held, which equals the file's length after a
        // whole upload.
        assertEquals(String.valueOf(zip.length()), kept.split(":")[1]);

        zip.delete(); // not read again: the server already holds it
        // An empty file at the same path: were it read and sent again, the record would change,
        // which the last assertion rules out.
        zip.createNewFile();
        NetResponse<ECGUploadStatus> second = upload(zip);
        assertEquals(1, second.getCallResult());
        // The repeated upload answers with the record id from the first.
        assertEquals(first.getData().getEcgId(), second.getData().getEcgId());
        assertEquals(kept, stubs.server.ApiServer.shared().state().records(TEL).get(0));
    }

    @Test
    public void anUploadCutOffIsResumedWithTheRestOnly() throws Exception {
        AppHost.loggedIn("13800000112", "pw112", "S100000111");
        Application app = AppHost.phone();
        File zip = new File(app.getFilesDir(), "S100000111-1700000000_seg-0.zip");
        byte[] minute = new byte[30000];
        new java.util.Random(112).nextBytes(minute); // incompressible: the zip stays about as long
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("1700000000"));
            out.write(minute);
            out.closeEntry();
        }
        stubs.server.ServiceState server = stubs.server.ApiServer.shared().state();

        // The stub server drops the connection once 10000 bytes of the next upload have arrived,
        // so the roughly 30000-byte zip is cut about a third of the way in.
        server.breakNextUploadAfter(10000);
        try {
            upload(zip);
            org.junit.Assert.fail("the upload got an answer over a broken connection");
        } catch (IllegalStateException expected) {
            // the network failed part way
        }
        // The server keeps the 10000 bytes it got, marked as not whole.
        assertEquals("7:10000:72:false", server.records("13800000112").get(0));

        NetResponse<ECGUploadStatus> resumed = upload(zip);
        assertEquals(1, resumed.getCallResult());
        // The record now holds the whole file length and is marked whole.
        assertEquals("7:" + zip.length() + ":72:true", server.records("13800000112").get(0));
        // receivedBytes totals every byte over both attempts; it equals the file length only if
        // the retry sent the length minus 10000, so a 30150-byte zip would be finished with 20150
        // bytes.
        assertEquals("the first 10000 bytes are not sent again", zip.length(), server.receivedBytes("13800000112"));
    }
}
