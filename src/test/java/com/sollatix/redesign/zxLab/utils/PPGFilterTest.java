package com.sollatix.redesign.zxLab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The filter that turns the camera's hue (x100) into the pulse wave the beat detector reads. */
public class PPGFilterTest {

    @Test
    public void marksItsFirstFiftyOutputsAsWarmUp() {
        PPGFilter filter = new PPGFilter(true, true);
        for (int i = 0; i < 50; i++) assertTrue(Double.isNaN(filter.filter(400)));
        assertFalse(Double.isNaN(filter.filter(400)));
    }

    @Test
    public void removesASteadyHueAndKeepsOnePeakABeat() {
        PPGFilter filter = new PPGFilter(true, true);
        double steady = 0;
        for (int i = 0; i < 300; i++) steady = filter.filter(400);
        assertEquals(0, steady, 0.5);

        filter.reset();
        int peaks = 0;
        double before = 0, last = 0;
        for (int i = 0; i < 12 * 30; i++) { // 30 s at 12 samples a second, 72 beats a minute
            double x = filter.filter((int) (400 + 20 * Math.sin(2 * Math.PI * 1.2 * i / 12)));
            if (i >= 120 && last > before && last >= x && last > 0) peaks++;
            before = last;
            last = x;
        }
        assertEquals(20 * 1.2, peaks, 1); // over the last 20 s
    }
}
