/*
 * Delivers a string and a float array to onCallBack on the main thread. It calls directly when
 * internalDone runs there, and otherwise posts through a main-looper handler.
 */
package cn.cylatro.foolishframework.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * 用于 请求结果 回调使用的 callback
 */
public abstract class FFStringWithFloatArrayCallback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onCallBack(String s, float[] floats);

    public void internalDone(final String s, final float[] floats) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallBack(s, floats);
                }
            });
        } else {
            onCallBack(s, floats);
        }
    }


}
