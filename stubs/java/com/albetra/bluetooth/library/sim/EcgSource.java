// Part of the simulated ECG patch that stands in for the real device (see SimulatedPatch): the signal it measures.
package com.albetra.bluetooth.library.sim;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The ECG the patch's electrodes pick up, read from the sample file given to the run and played in a loop:
 * 250 samples a second, in device counts (about 81 counts per millivolt). A second column, when present, is
 * lead II; otherwise lead II is taken as 1.2 times lead I. Beats are found once, so the patch can report a heart
 * rate for any moment of the loop.
 */
final class EcgSource {
    private static final String TAG = "SimPatch";
    static final int SAMPLE_RATE = 250;

    private final short[] lead1;
    private final short[] lead2;
    /** Sample index of each detected R peak, ascending. */
    private final int[] peaks;

    private EcgSource(short[] lead1, short[] lead2) {
        this.lead1 = lead1;
        this.lead2 = lead2;
        this.peaks = detectPeaks(lead1);
    }

    static EcgSource load(File file) {
        if (file == null) {
            Log.w(TAG, "no ECG sample file (set -Dpatch.ecg=<file>); the patch measures a flat line");
            return new EcgSource(new short[SAMPLE_RATE], new short[SAMPLE_RATE]);
        }
        List<Short> first = new ArrayList<>();
        List<Short> second = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("[\\s,;]+");
                int a = clamp(Integer.parseInt(parts[0]));
                first.add((short) a);
                second.add((short) (parts.length > 1 ? clamp(Integer.parseInt(parts[1])) : clamp(Math.round(a * 1.2f))));
            }
        } catch (IOException | NumberFormatException e) {
            Log.w(TAG, "cannot read ECG sample file " + file + ": " + e + "; the patch measures a flat line");
            return new EcgSource(new short[SAMPLE_RATE], new short[SAMPLE_RATE]);
        }
        if (first.isEmpty()) {
            Log.w(TAG, "ECG sample file " + file + " holds no samples; the patch measures a flat line");
            return new EcgSource(new short[SAMPLE_RATE], new short[SAMPLE_RATE]);
        }
        short[] l1 = new short[first.size()];
        short[] l2 = new short[second.size()];
        for (int i = 0; i < l1.length; i++) {
            l1[i] = first.get(i);
            l2[i] = second.get(i);
        }
        Log.i(TAG, "ECG sample file " + file + ": " + l1.length + " samples (" + (l1.length / SAMPLE_RATE) + " s)");
        return new EcgSource(l1, l2);
    }

    /** Keeps samples well inside int16, so that sample-to-sample differences always fit the compression. */
    private static int clamp(int v) {
        return Math.max(-16000, Math.min(16000, v));
    }

    int length() {
        return lead1.length;
    }

    short lead1(long index) {
        return lead1[(int) Math.floorMod(index, (long) lead1.length)];
    }

    short lead2(long index) {
        return lead2[(int) Math.floorMod(index, (long) lead2.length)];
    }

    /** Heart rate (beats per minute) around sample {@code index} of the timeline, from the surrounding R-R interval. */
    int heartRate(long index) {
        if (peaks.length < 2) {
            return 0;
        }
        int n = lead1.length;
        int pos = (int) Math.floorMod(index, (long) n);
        int next = -1;
        for (int i = 0; i < peaks.length; i++) {
            if (peaks[i] > pos) {
                next = i;
                break;
            }
        }
        int rr;
        if (next <= 0) {
            // before the first or after the last peak: the interval that spans the loop's seam
            rr = peaks[0] + n - peaks[peaks.length - 1];
        } else {
            rr = peaks[next] - peaks[next - 1];
        }
        if (rr <= 0) {
            return 0;
        }
        return Math.round(60f * SAMPLE_RATE / rr);
    }

    /**
     * R peaks: local maxima above 60 % of the signal's range (above its median), at least 250 ms apart.
     */
    private static int[] detectPeaks(short[] x) {
        if (x.length < 3) {
            return new int[0];
        }
        short[] sorted = x.clone();
        java.util.Arrays.sort(sorted);
        int median = sorted[sorted.length / 2];
        int max = sorted[sorted.length - 1];
        if (max - median < 20) {
            return new int[0];
        }
        int threshold = median + (max - median) * 6 / 10;
        int refractory = SAMPLE_RATE / 4;
        List<Integer> found = new ArrayList<>();
        int i = 1;
        while (i < x.length - 1) {
            if (x[i] >= threshold && x[i] >= x[i - 1] && x[i] > x[i + 1]) {
                int best = i;
                int end = Math.min(x.length - 1, i + refractory / 2);
                for (int j = i; j < end; j++) {
                    if (x[j] > x[best]) {
                        best = j;
                    }
                }
                if (found.isEmpty() || best - found.get(found.size() - 1) >= refractory) {
                    found.add(best);
                }
                i = best + refractory;
            } else {
                i++;
            }
        }
        int[] out = new int[found.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = found.get(k);
        }
        return out;
    }
}
