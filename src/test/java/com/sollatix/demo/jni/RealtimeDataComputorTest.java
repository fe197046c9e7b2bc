/*
 * Synthesises ECG samples and feeds them one by one to the native real-time analyser. It tallies
 * the beats and noise the analyser reports and derives a heart rate from the last beat's interval.
 * A minute of clean rhythm must give its own rate, and a flat or pinned signal must read as noise
 * with no beats.
 */
package com.sollatix.demo.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Real-time beat detection as the ECG card runs it: one sample at a time through the native analyser. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeDataComputorTest {

    /** A plain sinus rhythm at 250 Hz: P, QRS and T waves on a slow baseline wander. */
    static short sinus(int n, double bpm) {
        // ph is the time within the current beat; at 75 bpm a beat lasts 0.8 s, that is 200
        // samples.
        double t = n / 250.0, ph = t % (60.0 / bpm);
        // Gaussian bumps at 0.05 s (P), 0.2 s and 0.23 s (the QRS spike and its dip) and 0.45 s
        // (T) into each beat, plus a 0.3 Hz sine for the wander; the sum stays well inside the
        // short range.
        double x = 800 * Math.exp(-Math.pow((ph - 0.2) / 0.012, 2)) - 150 * Math.exp(-Math.pow((ph - 0.23) / 0.01, 2))
                + 120 * Math.exp(-Math.pow((ph - 0.05) / 0.02, 2)) + 200 * Math.exp(-Math.pow((ph - 0.45) / 0.05, 2))
                + 30 * Math.sin(2 * Math.PI * 0.3 * t);
        return (short) x;
    }

    private int[] run(RealtimeDataComputor computor, short[] samples) {
        ECGInfo ecgInfo = new ECGInfo();
        Record record = new Record();
        int beats = 0, noise = 0, bpm = 0;
        for (short s : samples) {
            // The same sample goes in as both of the first two arguments.
            int receive = computor.getPremiseECGInfoWithJavaObject(s, s, 884, ecgInfo, record);
            // -1 and -2 count as noise and 1 as a beat; other return codes are not counted.
            if (receive == -1 || receive == -2) noise++;
            if (receive == 1) {
                beats++;
                // prerrRecord is taken as a count of samples: 200 samples / 250 Hz = 0.8 s, and 60
                // / 0.8 = 75 bpm. Only the last beat's value is kept.
                bpm = Math.round(60 / (record.prerrRecord / 250f));
            }
        }
        return new int[]{beats, noise, bpm};
    }

    @Test
    public void aMinuteOfSinusRhythmGivesItsHeartRate() {
        // 15000 samples at 250 Hz is one minute, so 75 bpm should give about 75 beats.
        short[] minute = new short[15000];
        for (int i = 0; i < minute.length; i++) minute[i] = sinus(i, 75);
        int[] result = run(RealtimeDataComputor.newInstance(), minute);
        assertTrue("beats " + result[0], Math.abs(result[0] - 75) <= 2);
        assertEquals(0, result[1]);
        assertTrue("bpm " + result[2], Math.abs(result[2] - 75) <= 3);
    }

    @Test
    public void flatOrSaturatedSignalIsNoiseWithoutBeats() {
        for (short level : new short[]{0, Short.MAX_VALUE}) {
            // 2500 samples is ten seconds; a new analyser for each level keeps the two runs apart,
            // and more than 2000 of the samples must come back as noise.
            short[] samples = new short[2500];
            java.util.Arrays.fill(samples, level);
            int[] result = run(RealtimeDataComputor.newInstance(), samples);
            assertEquals(0, result[0]);
            assertTrue("noise " + result[1], result[1] > 2000);
        }
    }
}
