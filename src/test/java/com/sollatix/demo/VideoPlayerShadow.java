package com.sollatix.demo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The host's video player. Robolectric's VideoView never opens its source, so it neither prepares nor fails. Here,
 * as a phone's player does, the source set is opened in the background once the view is in a window: when it can be
 * read the prepared listener is called; when not, the error goes to VideoView's own error handling (the app's error
 * listener, else the framework's "can't play this video" dialog). No decoding: a source that can be read counts as
 * playable.
 * Registered for every test in robolectric.properties.
 */
@Implements(VideoView.class)
public class VideoPlayerShadow extends ShadowVideoView {

    @RealObject
    private VideoView realView;

    /** The source being opened; a result for any other (stopped, replaced) is dropped. */
    private volatile Uri opening;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        open(Uri.parse(path));
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        open(uri);
    }

    @Implementation
    @Override
    protected void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(listener);
        ReflectionHelpers.setField(realView, "mOnErrorListener", listener); // read by VideoView's own handling
    }

    @Implementation
    @Override
    protected void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(listener);
        ReflectionHelpers.setField(realView, "mOnCompletionListener", listener); // its error dialog's button calls it
    }

    @Implementation
    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        opening = null;
    }

    /** As VideoView does, the source is opened once there is a surface to play on: the view in a window. */
    private void open(Uri uri) {
        opening = uri;
        if (realView.isAttachedToWindow()) {
            openInBackground(uri);
            return;
        }
        realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                if (opening == uri) openInBackground(uri);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    private void openInBackground(Uri uri) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread opener = new Thread(() -> {
            boolean readable = readable(uri);
            main.post(() -> {
                if (opening != uri) return;
                if (readable) {
                    MediaPlayer.OnPreparedListener prepared = getOnPreparedListener();
                    if (prepared != null) prepared.onPrepared(null);
                } else {
                    MediaPlayer.OnErrorListener framework = ReflectionHelpers.getField(realView, "mErrorListener");
                    framework.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            });
        }, "video-opener");
        opener.setDaemon(true);
        opener.start();
    }

    /** Whether the source can be opened and gives its first byte. */
    private boolean readable(Uri uri) {
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                URLConnection connection = new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                if (((HttpURLConnection) connection).getResponseCode() >= 400) return false;
                try (InputStream in = connection.getInputStream()) {
                    return in.read() >= 0;
                }
            }
            try (InputStream in = realView.getContext().getContentResolver().openInputStream(uri)) {
                return in != null && in.read() >= 0;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
