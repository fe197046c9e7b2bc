/*
 * Drives the camera pulse screen under Robolectric by feeding synthetic NV21 preview frames to the
 * shadow camera, which is read from the PPG singleton's private mCamera field after Start is
 * clicked. A dark frame with no finger must stop the measurement, show a toast, bring back the
 * Start button and release the camera. The full test swaps RxJava's computation scheduler for a
 * TestScheduler and advances it one frame interval per frame, so timed work follows the synthetic
 * clock. It feeds a 72 bpm wave until the detail screen opens, then checks the rates, picks a
 * scene, saves, and reopens the record from the history. realClock undoes the scheduler swap after
 * every test.
 */
package com.sollatix.redesign.zxLab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.zxLab.PPG;
import com.sollatix.redesign.zxLab.model.PPGRecordEntity;
import com.sollatix.redesign.zxLab.model.PPGRecordSQLManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * A one-minute camera pulse measurement with a finger on the lens (the camera's frames redden and pale with
 * each beat), its result saved with a scene, then found in the history and shown again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PPGActivityTest {

    /**
     * Frames per simulated second. The clock step is 1 000 000 / 24 = 41 666 µs after integer
     * division, so 24 frames advance 999 984 µs, which is 16 µs short of a second.
     */
    private static final int FPS = 24;

    @After
    public void realClock() {
        // A null handler restores the default computation scheduler, so no later test inherits the
        // TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /** A preview frame (NV21) of the finger lit by the torch, its redness moved by the pulse {@code p} in -1..1. */
    static byte[] fingerFrame(int w, int h, double p) {
        // Only green moves with the pulse, by 0.002 times p. At p = 1 that shifts luma by 128.553
        // × 0.002 ≈ 0.26, far less than one level, which is why the values are dithered rather
        // than rounded.
        double r = 0.9, g = 0.15 + 0.002 * p, b = 0.1;
        // These are the BT.601 studio-range RGB to YCbCr equations. At p = 0 they give about y
        // 96.71, u 94.05 and v 212.91.
        double y = 16 + 65.481 * r + 128.553 * g + 24.966 * b;
        double u = 128 - 37.797 * r - 74.203 * g + 112 * b;
        double v = 128 + 112 * r - 93.786 * g - 18.214 * b;
        // NV21 holds w*h luma bytes followed by one interleaved V,U pair per 2×2 block, so there
        // are w*h/4 pairs and the total is w*h*3/2 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) frame[i] = dither(y, i, w * h);
        for (int i = 0; i < w * h / 4; i++) {
            // V is written before U, which is NV21's chroma order. A value such as 213 wraps to a
            // negative byte when cast, but it keeps the same unsigned bit pattern.
            frame[w * h + 2 * i] = dither(v, i, w * h / 4);
            frame[w * h + 2 * i + 1] = dither(u, i, w * h / 4);
        }
        return frame;
    }

    /** Spreads the fraction of {@code value} over the pixels, so the frame's mean is {@code value}. */
    private static byte dither(double value, int i, int n) {
        int base = (int) Math.floor(value);
        // The first round(fraction × n) pixels get base+1 and the rest get base. For y = 96.712
        // over n = 100 pixels, 71 pixels are 97 and 29 are 96, giving a mean of 96.71.
        return (byte) (i < Math.round((value - base) * n) ? base + 1 : base);
    }

    @Test
    public void aFingerOffTheLensStopsTheMeasurement() throws Exception {
        AppHost.phone();
        PPGActivity ppg = AppHost.start(PPGActivity.class, new Intent());
        ppg.findViewById(R.id.btn_start).performClick();
        // Reads the private field by reflection, so renaming mCamera in PPG breaks this test only
        // at run time.
        Camera camera = ReflectionHelpers.getField(PPG.getInstance(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The luma plane is 80 and both chroma bytes are 100. That is far from the red finger
        // colour, so every read frame counts as bad.
        byte[] room = new byte[size.width * size.height * 3 / 2]; // a dark green-grey room, no finger
        java.util.Arrays.fill(room, 0, size.width * size.height, (byte) 80);
        java.util.Arrays.fill(room, size.width * size.height, room.length, (byte) 100);
        for (int f = 0; f < 24; f++) shadowOf(camera).invokePreviewCallback(room); // every other frame is read: 12 bad ones
        shadowOf(Looper.getMainLooper()).idle();
        // After 24 frames the field is still set. Because the next single frame ends the
        // measurement, the two checks together pin the limit exactly.
        assertNotNull("the camera is still measuring", ReflectionHelpers.getField(PPG.getInstance(), "mCamera"));
        shadowOf(camera).invokePreviewCallback(room);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ppg.getString(R.string.right_put_your_hand), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.VISIBLE, ppg.findViewById(R.id.btn_start).getVisibility());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aRateAbove120IsShownAsTheSecondLevel() throws Exception {
        AppHost.loggedIn("13900450002", "pw450002", null);
        AppHost.phone();
        PPGRecordEntity record = new PPGRecordEntity();
        // The record spans the last 60 000 ms, and both of its rates are above 120.
        record.setStartTime(System.currentTimeMillis() - 60_000);
        record.setEndTime(System.currentTimeMillis());
        record.setHeartRate(java.util.Arrays.asList(130, 130));
        // The cast picks putExtra's Parcelable overload, so the record travels as a Parcelable.
        PPGDetailActivity detail = AppHost.start(PPGDetailActivity.class, new Intent().putExtra("record", (android.os.Parcelable) record));
        assertEquals(detail.getString(R.string.abnormal_level2), ((TextView) detail.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void measuresTheFingersPulseSavesAndShowsItInTheHistory() throws Exception {
        AppHost.loggedIn("13900450001", "pw450001", null);
        AppHost.phone();
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler gets the same TestScheduler, so anything
        // timed on it only moves when advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        PPGActivity ppg = AppHost.start(PPGActivity.class, new Intent());
        ppg.findViewById(R.id.btn_start).performClick();
        Camera camera = ReflectionHelpers.getField(PPG.getInstance(), "mCamera");
        assertNotNull("the torch camera is open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();

        double bpm = 72;
        PPGDetailActivity detail = null;
        // Sends at most 70 s of frames (1680), and stops as soon as the detail screen has been
        // opened.
        for (int f = 0; f < 70 * FPS && detail == null; f++) {
            double t = (double) f / FPS;
            // p = sin(2π·1.2·t). For example, frame 5 is at t = 5/24 s, which is 0.25 cycles, so p
            // = 1 there, a peak of the wave.
            shadowOf(camera).invokePreviewCallback(fingerFrame(size.width, size.height, Math.sin(2 * Math.PI * bpm / 60 * t)));
            clock.advanceTimeBy(1000_000 / FPS, TimeUnit.MICROSECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(ppg).peekNextStartedActivity();
            if (next != null) detail = AppHost.open(ppg, PPGDetailActivity.class);
            // Frame 480 is 20 s into the measurement. The live rate must be within 3 of 72 by
            // then.
            if (f == 20 * FPS) {
                int shown = Integer.parseInt(((TextView) ppg.findViewById(R.id.tv_heart_rate)).getText().toString());
                assertTrue("live rate " + shown, Math.abs(shown - bpm) <= 3);
            }
        }
        assertNotNull("the measurement finished", detail);
        int avg = Integer.parseInt(((TextView) detail.findViewById(R.id.tv_avg_hr)).getText().toString());
        assertTrue("average " + avg, Math.abs(avg - bpm) <= 3);
        assertEquals(detail.getString(R.string.normal), ((TextView) detail.findViewById(R.id.tv_result)).getText().toString());

        // the scenes come from the server's code table; the record is kept with the one picked
        for (int i = 0; i < 100 && detail.findViewById(R.id.scene_layout) == null; i++) AppHost.settle(50);
        GridView scenes = detail.findViewById(R.id.scene_layout);
        // The item at position 2 is saved as scene 3, and it is shown later as the sport text.
        scenes.performItemClick(null, 2, 2);
        detail.findViewById(R.id.kboverflow_tv).performClick();
        assertTrue(detail.isFinishing());
        List<PPGRecordEntity> saved = PPGRecordSQLManager.getInstance().queryAll(XUser.getUserId(ppg));
        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).getScene());

        ppg.findViewById(R.id.kboverflow_tv).performClick();
        PPGHistoryActivity history = AppHost.open(ppg, PPGHistoryActivity.class);
        android.support.v7.widget.RecyclerView list = history.findViewById(R.id.list_ppg_history_record);
        assertEquals(1, list.getAdapter().getItemCount());
        // RecyclerView only binds view holders once it has been measured and laid out. 720×1280 px
        // is the 360×640 dp screen at xhdpi's factor of 2, and without the layout the view holder
        // lookup below gives null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PPGDetailActivity shown = AppHost.open(history, PPGDetailActivity.class);
        assertEquals(shown.getString(R.string.sport), ((TextView) shown.findViewById(R.id.tv_show_scene)).getText().toString());
    }
}
