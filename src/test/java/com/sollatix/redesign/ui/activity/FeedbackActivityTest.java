/*
 * Drives the My tab to the help list and on to the feedback screen, then checks what the test
 * ApiServer has recorded for the user. The first test sends text and expects the screen to finish,
 * a success toast and one stored entry. The second shows an empty field stopped by the screen
 * itself and a field of spaces refused by the server, with nothing stored for that user.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.ApiServer;

/** The help questions from the My tab, and feedback sent from there (u/feedback). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedbackActivityTest {

    @Test
    public void helpThenFeedbackIsSent() throws Exception {
        AppHost.loggedIn("13900420001", "pw420001", null);
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.mySelf).performClick();
        AppHost.settle(200);
        main.findViewById(R.id.cell_user_feedback).performClick();
        FAQActivity faq = AppHost.open(main, FAQActivity.class);
        AppHost.settle(100);
        List<String> help = AppHost.texts(faq.findViewById(R.id.rv_faq));
        assertTrue(help.toString(), help.contains(faq.getString(R.string.faq_q1)));
        assertFalse(help.contains(faq.getString(R.string.faq_a1))); // answers open on a tap

        faq.findViewById(R.id.kboverflow_tv).performClick();
        FeedbackActivity feedback = AppHost.open(faq, FeedbackActivity.class);
        // the title and "提交" read on the white toolbar
        assertNotEquals(feedback.setToolbarColor(), ((TextView) feedback.findViewById(R.id.kbTitle_tv)).getCurrentTextColor());
        assertNotEquals(feedback.setToolbarColor(), ((TextView) feedback.findViewById(R.id.kboverflow_tv)).getCurrentTextColor());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("记录时偶尔断开");
        feedback.findViewById(R.id.kboverflow_tv).performClick();
        // Sending runs asynchronously, so the test polls up to 100 settles of 50 ms until the
        // screen finishes.
        for (int i = 0; i < 100 && !feedback.isFinishing(); i++) AppHost.settle(50);

        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        // The server lists entries as count:text, so [1:记录时偶尔断开] means exactly one entry holding
        // the text as typed.
        assertEquals("[1:记录时偶尔断开]", ApiServer.shared().state().feedback("13900420001").toString());
    }

    @Test
    public void emptyFeedbackIsRefusedBeforeSending() throws Exception {
        AppHost.loggedIn("13900420002", "pw420002", null);
        FeedbackActivity feedback = AppHost.start(FeedbackActivity.class, new Intent());
        feedback.findViewById(R.id.kboverflow_tv).performClick();
        AppHost.settle(300);
        // An empty field gets the input_feedback_info toast and the screen stays open.
        assertEquals(feedback.getString(R.string.input_feedback_info), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // spaces pass the screen's check; the server refuses them and the screen stays with the text
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("   ");
        feedback.findViewById(R.id.kboverflow_tv).performClick();
        // Waits for the server's refusal to appear as a toast instead of sleeping for a fixed
        // time.
        for (int i = 0; i < 100 && !"反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()); i++) AppHost.settle(50);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // Neither attempt stored feedback for this user.
        assertTrue(ApiServer.shared().state().feedback("13900420002").isEmpty());
    }
}
