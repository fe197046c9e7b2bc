package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.VideoView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** J43: the user guide from the My tab, paged through, and its video, whose address is outside: the player says it can't play it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserGuideVideoActivityTest {

    static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void guidePagesAndTheVideoThatCannotLoad() throws Exception {
        AppHost.loggedIn("13900430001", "pw430001", null);
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.mySelf).performClick();
        AppHost.settle(200);
        main.findViewById(R.id.cell_app_userguide).performClick();
        UserGuideActivity2 guide = AppHost.open(main, UserGuideActivity2.class);

        guide.findViewById(R.id.kboverflow_tv).performClick();
        UserGuideVideoActivity video = AppHost.open(guide, UserGuideVideoActivity.class);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        assertTrue(player.getVideoPath().startsWith("http://media.example/"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // the player can't open the outside address: the player's "can't play" dialog, the loading cover stays
        String cannotPlayText = video.getString(
                Resources.getSystem().getIdentifier("VideoView_error_text_unknown", "string", "android"));
        for (int i = 0; i < 300 && !cannotPlayText.equals(latestAlert()); i++) AppHost.settle(50);
        assertEquals(cannotPlayText, latestAlert());
        AlertDialog cannotPlay = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(cannotPlay.isShowing());
        assertEquals(View.VISIBLE, video.findViewById(R.id.progressView).getVisibility());
        cannotPlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertFalse(cannotPlay.isShowing());

        for (int page = 0; page < 4; page++) guide.findViewById(R.id.next).performClick();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.next).performClick(); // "completed" on the fifth page
        assertTrue(guide.isFinishing());
    }
}
