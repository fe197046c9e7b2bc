package com.sollatix.redesign.bluetooth.char4.alganalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.jni.model.MinuteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The per-minute analysis (AlgImpl2 over the native library) of minutes of known rhythm gives their bpm;
 * the patch's sinus file (R waves of about 100 counts, 72 a minute) and a faster rhythm made from its beats.
 */
@RunWith(RobolectricTestRunner.class)
public class AlgImpl2Test {

    private static short[] sinus() throws Exception {
        List<String> lines = Files.readAllLines(new File("stubs/patch/ecg-sinus-250hz.txt").toPath());
        short[] out = new short[15000];
        int n = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (n == out.length) break;
            out[n++] = Short.parseShort(line.split("[\\s,;]+")[0]);
        }
        return out;
    }

    private static int bpmOf(Application app, short[] minute, short[] next) {
        AlgImpl2 alg = AlgImpl2.newInstance(app.getFilesDir().getPath() + "/alg/", 0);
        alg.onCreate();
        try {
            File dir = new File(app.getFilesDir(), "alg");
            dir.mkdirs();
            alg.analyzeData(minute, new File(dir, "f1").getPath());
            MinuteInfo info = alg.analyzeData(next, new File(dir, "f2").getPath());
            assertNotNull(info);
            return info.bpm;
        } finally {
            alg.onFinalizer();
        }
    }

    @Test
    public void aMinuteOfTheSinusFileGivesItsRate() throws Exception {
        Application app = AppHost.phone();
        short[] minute = sinus();
        assertEquals(72, bpmOf(app, minute, minute), 2);
    }

    @Test
    public void aFasterRhythmGivesItsRate() throws Exception {
        Application app = AppHost.phone();
        short[] sinus = sinus();
        // one beat of the file (R peak near its highest sample) repeated every 0.5 s: 120 a minute
        int peak = 0;
        for (int i = 0; i < 250; i++) if (sinus[i] > sinus[peak]) peak = i;
        int from = Math.max(0, peak - 50);
        short[] minute = new short[15000];
        for (int i = 0; i < minute.length; i++) minute[i] = sinus[from + (i % 125)];
        assertEquals(120, bpmOf(app, minute, minute), 2);
    }
}
