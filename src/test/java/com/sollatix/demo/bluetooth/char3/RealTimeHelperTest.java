/*
 * Feeds the real-time helper one point at a time and records each noise verdict and rate that the
 * manager's listener reports, so that the exact edge of the noise threshold is pinned down.
 */
package com.sollatix.demo.bluetooth.char3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The noise banner of the real-time card: one verdict per window of (noise count setting x 250) points. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeHelperTest {

    private final List<Float> rates = new ArrayList<>();
    private final List<Boolean> verdicts = new ArrayList<>();

    private void window(RealTimeHelper helper, int noisy, int clean) {
        for (int i = 0; i < clean; i++) helper.setPoint(false);
        for (int i = 0; i < noisy; i++) helper.setPoint(true);
    }

    @Test
    public void aWindowIsNoiseFromNinetyPercentOfNoisyPoints() {
        RealTimeHelper helper = RealTimeHelper.getInstance();
        // The helper comes from getInstance, so it is cleared first; points left over from earlier
        // use would shift where each 750-point window starts.
        helper.clear(true);
        RealTimeManager.getInstance().setNoiseListener((duration, rate, isNoise) -> {
            rates.add(rate);
            verdicts.add(isNoise);
        });
        // 674 of 750 is about 0.8987, just under 0.9, so this window gets a clean verdict.
        window(helper, 674, 76);   // default window: 3 x 250 points
        // 675 of 750 is exactly 0.9, and that counts as noise, so the threshold includes the 90 %
        // point itself.
        window(helper, 675, 75);
        window(helper, 0, 749);    // not a full window yet

        // The third window is one point short of 750, so only the first two windows give a
        // verdict.
        assertEquals(2, verdicts.size());
        assertFalse(verdicts.get(0));
        assertTrue(verdicts.get(1));
        assertEquals(0.9f, rates.get(1), 1e-6);
    }
}
