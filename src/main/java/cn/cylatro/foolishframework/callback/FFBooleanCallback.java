/*
 * Hands a boolean result to onCallBack on the Android main thread, whichever thread calls
 * internalDone.
 */
package cn.cylatro.foolishframework.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * Boolean 结果的 callback
 */
public abstract class FFBooleanCallback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onCallBack(boolean b);

    public void internalDone(final boolean b) {
        // Off the main thread the call is posted, so onCallBack runs later, after internalDone has
        // returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallBack(b);
                }
            });
        } else {
            onCallBack(b);
        }
    }
}
