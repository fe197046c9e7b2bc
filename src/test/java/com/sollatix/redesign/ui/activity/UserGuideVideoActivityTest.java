/*
 * Robolectric test that reaches the user guide from the My tab and opens its video. It checks that
 * the VideoView is started on a path from the media host and that the loading cover disappears
 * without an alert. It then pages the guide to its end, where the last next tap finishes the
 * screen.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The user guide from the My tab, paged through, and its video, which the player prepares from the media host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserGuideVideoActivityTest {

    @Test
    public void guidePagesAndItsVideo() throws Exception {
        AppHost.loggedIn("13900430001", "pw430001", null);
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.mySelf).performClick();
        // Lets the My tab's views appear before its user-guide cell is clicked.
        AppHost.settle(200);
        main.findViewById(R.id.cell_app_userguide).performClick();
        UserGuideActivity2 guide = AppHost.open(main, UserGuideActivity2.class);

        guide.findViewById(R.id.kboverflow_tv).performClick();
        UserGuideVideoActivity video = AppHost.open(guide, UserGuideVideoActivity.class);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        // The path must come from the media host, which serves the video in the tests.
        assertTrue(player.getVideoPath().startsWith("http://media.example/"));
        // START means start() was called on the player.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // the media host serves the video: the player prepares, the loading cover goes, no "can't play" dialog
        View loading = video.findViewById(R.id.progressView);
        // Up to 300 rounds of 50 ms for the player to prepare and hide the cover.
        for (int i = 0; i < 300 && loading.getVisibility() != View.GONE; i++) AppHost.settle(50);
        assertEquals(View.GONE, loading.getVisibility());
        // No alert dialog was shown at all during playback setup.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Four taps move from the first page to the fifth, and the guide stays open.
        for (int page = 0; page < 4; page++) guide.findViewById(R.id.next).performClick();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.next).performClick(); // "completed" on the fifth page
        assertTrue(guide.isFinishing());
    }
}
