/*
 * Robolectric tests of the target-heart-rate screen: numbers are typed into its two fields,
 * submitted, and the session start either finishes the screen with the zone as a result or is
 * refused with a toast.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The target-heart-rate zone the session screen hands back to the home record card. */
@RunWith(RobolectricTestRunner.class)
public class THRActivityTest {

    /**
     * Custom mode is switched on before typing. Submitting and then starting the session is the
     * order the screen expects.
     */
    private static THRActivity enter(boolean custom, String first, String second) {
        THRActivity thr = AppHost.start(THRActivity.class, new Intent());
        if (custom) thr.findViewById(R.id.custom_btn).performClick();
        ((EditText) thr.findViewById(R.id.thr_set_edit1)).setText(first);
        ((EditText) thr.findViewById(R.id.thr_set_edit2)).setText(second);
        thr.findViewById(R.id.submit).performClick();
        thr.findViewById(R.id.startSport).performClick();
        return thr;
    }

    @Test
    public void theStandardZoneComesFromAgeAndRestingRate() {
        // Minimum 60 + 20 % of 120 = 84 and maximum 60 + 40 % of 120 = 108, checked below.
        THRActivity thr = enter(false, "40", "60"); // reserve 220 - 40 - 60 = 120: 20 % to 40 % of it above rest
        Intent result = shadowOf(thr).getResultIntent();
        assertEquals(108, result.getIntExtra("thrMax", 0));
        assertEquals(84, result.getIntExtra("thrMin", 0));
        assertEquals(true, result.getBooleanExtra("setted", false));
    }

    @Test
    public void aCustomZoneWithTheMinimumAboveTheMaximumIsRefused() {
        // With 90 in the first field and 100 in the second, the screen stays open and shows the
        // set_thr prompt.
        THRActivity thr = enter(true, "90", "100");
        assertFalse(thr.isFinishing());
        assertEquals(thr.getString(R.string.set_thr), ShadowToast.getTextOfLatestToast());
    }
}
