/*
 * Robolectric tests of recording symptoms, each logged in with a different phone number. The first
 * picks a state and an abnormal tag on the symptom screen, submits, and reads the history back
 * through the network call. The second submits an event directly, opens the history screen from
 * the symptom screen and deletes the row through its confirm dialog. The third records ECG minutes
 * through the patch helper, submits an event inside them and shares it as a picture. Waits poll
 * with 50 ms settles, bounded at 100 or 300 rounds.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.entity.SymtomsEntity;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A symptom recorded on the symptom screen, then in the history; the history screen lists and deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SymptomsJobTest {

    @After
    public void patchAway() {
        // Runs after every test, whether it passed or failed.
        com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs.afterJob();
    }

    /** The colour a view's background shows in its current state. */
    static int background(android.view.View view) {
        // getCurrent picks the state-list entry for the view's present state, and its top-left
        // pixel is taken as the colour; a background not backed by a bitmap fails the cast.
        return ((android.graphics.drawable.BitmapDrawable) view.getBackground().getCurrent()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void aRecordedSymptomIsInTheHistory() throws Exception {
        AppHost.loggedIn("13800000181", "pw181", null);
        SymptomsActivity symptoms = AppHost.start(SymptomsActivity.class, new Intent());
        GridView states = symptoms.findViewById(R.id.currentState_grid);
        TagFlowLayout tags = symptoms.findViewById(R.id.unwellSymptors_tfl);
        // Waits up to 100 rounds for the grid's adapter and at least two tags, because the steps
        // below touch state 0 and tags 0 and 1.
        for (int i = 0; i < 100 && (states.getAdapter() == null || tags.getChildCount() < 2); i++) AppHost.settle(50);

        states.performItemClick(states.getAdapter().getView(0, null, states), 0, 0);
        ((ViewGroup) tags).getChildAt(1).performClick();  // an abnormal symptom
        // Tag 0 is left unchosen and tag 1 was clicked, so their colours must differ.
        assertNotEquals("a chosen tag stands out", background(((TagView) tags.getChildAt(0)).getTagView()),
                background(((TagView) tags.getChildAt(1)).getTagView()));
        // Both codes are read before submitting, to be compared with what the server returns.
        int stateCode = ((TypeEntity) states.getAdapter().getItem(0)).getCodeId();
        int symptomCode = ((TypeEntity) tags.getAdapter().getItem(1)).getCodeId();
        symptoms.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 100 && !symptoms.isFinishing(); i++) AppHost.settle(50);
        assertTrue(symptoms.isFinishing());
        assertEquals(symptoms.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());

        // what the history screen lists (its own call; the screen itself is not started here, see the report)
        List<SymtomsEntity> history = AppHost.await(o -> RetrofitManger.loadHisUserEvent(System.currentTimeMillis(), o));
        assertEquals(1, history.size());
        SymtomsEntity recorded = history.get(0);
        // The server returns the symptom code as a string and the state code as an int, hence the
        // conversion on one side only.
        assertEquals(String.valueOf(symptomCode), recorded.getSymsCodeId());
        assertEquals(stateCode, recorded.getStateCodeId());
    }

    @Test
    public void theHistoryScreenListsAndDeletesASymptom() throws Exception {
        AppHost.loggedIn("13800000182", "pw182", null);
        java.util.Map<String, String> event = new java.util.HashMap<>();  // as the symptom screen submits it
        // Minute precision, at the current time.
        event.put("en.eventTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        event.put("en.poseId", "1");
        event.put("symIds", "2");
        // Blocks until the submission's observer gets its answer.
        AppHost.await(o -> RetrofitManger.submitEvent(event, o));

        SymptomsActivity symptoms = AppHost.start(SymptomsActivity.class, new Intent());
        symptoms.findViewById(R.id.kboverflow_tv).performClick();  // "history", through UIHelper
        HistorySymptomsActivity history = AppHost.open(symptoms, HistorySymptomsActivity.class);
        RecyclerView list = history.findViewById(R.id.luckyDataListView);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) AppHost.settle(50);
        assertEquals(1, list.getChildCount());
        // The row's texts are the failure message; a filled row shows more than one text.
        assertTrue(AppHost.texts(list.getChildAt(0)).toString(), AppHost.texts(list.getChildAt(0)).size() > 1);

        // The row item's first child holds its parts; its second part is the overflow control.
        ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        row.getChildAt(1).performClick();  // the row's overflow part: delete
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.obdero.custom.R.id.confirm_btn).performClick();
        // Deletion is confirmed once the adapter has no items left, within 100 rounds.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() > 0; i++) AppHost.settle(50);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(confirm.isShowing());
        // The server's list is checked as well, so the row did not just disappear from the screen.
        List<SymtomsEntity> left = AppHost.await(o -> RetrofitManger.loadHisUserEvent(System.currentTimeMillis(), o));
        assertTrue(left.isEmpty());
    }

    @Test
    public void aSymptomIsSharedAsThePictureOfItsEcg() throws Exception {
        // 5 minutes recorded around the symptom, downloaded from the patch, analysed and uploaded by the app
        // (DataJobsTest's helper)
        com.sollatix.redesign.ui.fragments.data.DataJobsTest.recordedByThePatch("13800000183", "S100000283");
        // Current time in seconds, floored to the minute, less 4 minutes; at 10:07:30 this gives
        // 10:03:00, and the event at start + 60 is 10:04, three minutes before the current minute.
        long start = System.currentTimeMillis() / 60000 * 60 - 240;
        java.util.Map<String, String> event = new java.util.HashMap<>();
        // Date takes milliseconds, hence the seconds times 1000.
        event.put("en.eventTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date((start + 60) * 1000)));
        event.put("en.poseId", "1");
        event.put("symIds", "2");
        AppHost.await(o -> RetrofitManger.submitEvent(event, o));

        HistorySymptomsActivity history = AppHost.start(HistorySymptomsActivity.class, new Intent());
        RecyclerView list = history.findViewById(R.id.luckyDataListView);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) AppHost.settle(50);
        list.getChildAt(0).findViewById(R.id.shareSym).performClick();
        Intent chooser = null;
        // Up to 300 rounds, since the picture is drawn from the downloaded record;
        // getNextStartedActivity removes the intent it returns, so a later call would not see it
        // again.
        for (int i = 0; i < 300 && chooser == null; i++) {
            AppHost.settle(50);
            chooser = org.robolectric.Shadows.shadowOf(history).getNextStartedActivity();
        }
        assertTrue("no share: " + ShadowToast.getTextOfLatestToast(), chooser != null);
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        android.net.Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // decodeStream returns null for data it cannot decode, which would make the next line
        // throw.
        android.graphics.Bitmap drawn = android.graphics.BitmapFactory.decodeStream(history.getContentResolver().openInputStream(picture));
        assertTrue(drawn.getWidth() > 0 && drawn.getHeight() > 0);
    }
}
