/*
 * Walks the lab under Robolectric. The test taps My and the PPG cell in the main screen, types the
 * password into the InputDialog, and checks that the dialog closes by itself. In the lab, it
 * checks that the two switches flip their values in SpCacheManager and that the cards start the
 * pulse and hand-held screens. It also checks that a second tap on the cell skips the dialog. A
 * separate test drives InputDialog on a bare Activity and records each boolean that its callback
 * reports.
 */
package com.sollatix.redesign.zxLab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belreza.HandHolderActivity;
import com.obdero.custom.widget.CellEachView;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.redesign.ui.activity.MainActivity;
import com.sollatix.redesign.zxLab.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lab from the My tab, behind its password; its switches, and the doors to the camera pulse measurement and the
 * hand-held mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZxLabActivityTest {

    @Test
    public void passwordOpensTheLabWhoseSwitchesAreKept() throws Exception {
        AppHost.loggedIn("13900440001", "pw440001", null);
        Application app = AppHost.phone();
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.mySelf).performClick();
        AppHost.settle(200);
        main.findViewById(R.id.cell_ppg).performClick();
        AppHost.settle(100);
        // The dialog must already be showing once the cell has been tapped and the looper settled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InputDialog);
        ((EditText) dialog.findViewById(R.id.input)).setText("zxyl");
        AppHost.settle(100);
        // Setting the text alone closes the dialog; no confirm button is clicked.
        assertFalse(dialog.isShowing());
        ZxLabActivity lab = AppHost.open(main, ZxLabActivity.class);
        AppHost.settle(600); // the cells' switches take a user's change 500 ms after the last one

        // Each value is read before the click, so the assertion checks the flip whatever value was
        // stored before.
        boolean edr = SpCacheManager.isEdrbrShow(app);
        ((CellEachView) lab.findViewById(R.id.showedrbr)).getCellSwitch().performClick();
        assertEquals(!edr, SpCacheManager.isEdrbrShow(app));
        boolean monitor = SpCacheManager.getPersonMqttCanOpen(app);
        android.widget.Switch remote = ((CellEachView) lab.findViewById(R.id.monitor)).getCellSwitch();
        remote.setPressed(true); // the user's finger on it: only a touch is kept
        remote.performClick();
        remote.setPressed(false);
        assertEquals(!monitor, SpCacheManager.getPersonMqttCanOpen(app));

        lab.findViewById(R.id.card_ppg).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // hand-held screen's intent.
        assertEquals(PPGActivity.class.getName(), shadowOf(lab).getNextStartedActivity().getComponent().getClassName());
        lab.findViewById(R.id.card_handmodel).performClick();
        assertEquals(HandHolderActivity.class.getName(), shadowOf(lab).getNextStartedActivity().getComponent().getClassName());

        // the user who passed once goes straight in
        main.findViewById(R.id.cell_ppg).performClick();
        // This time the started intent goes straight to the lab, with no new dialog.
        assertEquals(ZxLabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsReportedOnlyOnceItIsAsLongAsThePassword() {
        List<Boolean> reports = new ArrayList<>();
        // Uses a plain Activity so the dialog is tested apart from MainActivity and its login
        // state.
        InputDialog dialog = new InputDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setCallback(reports::add);
        dialog.show();
        AppHost.settle(100);
        EditText input = dialog.findViewById(R.id.input);
        // Two characters are shorter than the password, so nothing is reported yet.
        input.setText("zx");
        assertTrue(reports.isEmpty());
        input.setText("zxyk");
        // Four wrong characters produce one false, and the dialog stays open for another try.
        assertEquals(List.of(false), reports);
        assertTrue(dialog.isShowing());
        input.setText("zxyl");
        AppHost.settle(100);
        // The right text adds true and closes the dialog.
        assertEquals(List.of(false, true), reports);
        assertFalse(dialog.isShowing());
    }
}
