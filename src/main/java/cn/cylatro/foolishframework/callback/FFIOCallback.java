/*
 * Delivers a string result or an IOException to done on the main thread. Calls made on the main
 * thread run synchronously; calls from other threads are posted to a main-looper handler, so
 * instances can be created on any thread.
 */
package cn.cylatro.foolishframework.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * 用于 IO 读写 请求结果 回调使用的 callback
 */
public abstract class FFIOCallback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void done(String result, IOException error);

    public void internalDone(final String res, final IOException e) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    done(res, e);
                }
            });
        } else {
            done(res, e);
        }
    }


}
