/*
 * Delivers a boolean result and an exception to onCallBack on the main thread. It calls directly
 * when internalDone is already on that thread, and otherwise posts through a main-looper handler.
 */
package cn.cylatro.foolishframework.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * 带有 Exception 的 Boolean callback
 */
public abstract class FFBooleanCallbackWithException {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onCallBack(Boolean b, Exception e);

    public void internalDone(final Boolean b, final Exception e) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallBack(b, e);
                }
            });
        } else {
            onCallBack(b, e);
        }
    }
}
