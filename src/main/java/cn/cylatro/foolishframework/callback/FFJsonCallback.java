/*
 * Delivers a JSONObject result and an exception to onCallBack on the main thread. It calls
 * directly when already on that thread, and otherwise posts through a handler bound to the main
 * looper.
 */
package cn.cylatro.foolishframework.callback;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * 用于 json 请求结果 回调使用的 callback
 */
public abstract class FFJsonCallback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onCallBack(JSONObject jsonObject, Exception e);


    public void internalDone(final JSONObject jsonObject, final Exception e) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallBack(jsonObject, e);
                }
            });
        } else {
            onCallBack(jsonObject, e);
        }
    }
}
