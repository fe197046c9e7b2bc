/*
 * Plays the user-guide video from a fixed stream path in a VideoView with a media controller, and
 * hides a progress overlay once playback is prepared. The lifecycle methods share currentPosition:
 * onPause pauses and records the playback position, and onResume seeks back to it and restarts.
 * The -1 starting value keeps the first onResume from seeking before anything has played.
 * onDestroy stops playback to release the player.
 */
package com.sollatix.redesign.ui.activity;

import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;

public class UserGuideVideoActivity extends BaseActivity {
    private static final String TAG          = "UserGuideVideoActivity";
    private static final String URL = "http://media.example/video/CG_video_1080p/demo.m3u8";
    private VideoView       mVideoPlayer;
    /**
     * Milliseconds into the video, saved at the last pause; -1 means no pause has happened yet.
     */
    private int             currentPosition = -1;
    private FrameLayout progressView;
    private MediaController mediaController;


    @Override
    public void findView() {
        setTopTitleWithColor(StringUtils.getString(R.string.use_guard),ContextCompat.getColor(this,R.color.one_level_color));
        progressView = (FrameLayout) findViewById(R.id.progressView);

        mVideoPlayer = (VideoView) findViewById(R.id.videoView);
        mediaController = new MediaController(this);

        mVideoPlayer.setMediaController(mediaController);
        mVideoPlayer.setVideoPath(URL);
        mVideoPlayer.start();
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The overlay is removed 500 ms after preparation, posted through the base
                // activity's handler, and the controller is then shown so playback controls appear
                // with the video.
                safeHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.GONE);
                        mediaController.show();
                    }
                }, 500);

            }
        });

        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Integer.MAX_VALUE as the timeout keeps the controller on screen after the video
                // ends instead of letting it auto-hide, so its controls stay reachable.
                mediaController.show(Integer.MAX_VALUE);
            }
        });

    }

    @Override
    public void startWork() {
    }


    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this,R.color.white);
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_userguidevideo_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        if (currentPosition != -1){
            mVideoPlayer.seekTo(currentPosition);
            mVideoPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing before reading the position fixes the exact value that onResume will later seek
        // to.
        mVideoPlayer.pause();
        currentPosition = mVideoPlayer.getCurrentPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The overlay is shown again here, when the surface goes away, and only the prepared
        // callback hides it.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoPlayer.stopPlayback();
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

}
