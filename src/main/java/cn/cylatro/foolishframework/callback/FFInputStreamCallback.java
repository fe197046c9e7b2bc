/*
 * Hands an InputStream or an IOException to done on the main thread. Calls made on the main thread
 * run immediately; calls from other threads are posted to a main-looper handler, so done then runs
 * after internalDone has returned.
 */
package cn.cylatro.foolishframework.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用于 请求结果 回调使用的 callback
 */
public abstract class FFInputStreamCallback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void done(InputStream inputStream, IOException error);

    public void internalDone(final InputStream inputStream, final IOException e) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    done(inputStream, e);
                }
            });
        } else {
            done(inputStream, e);
        }
    }


}
