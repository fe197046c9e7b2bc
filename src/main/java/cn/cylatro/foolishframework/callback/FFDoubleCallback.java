/*
 * Hands an array of parsed ECG points to onCallBack on the Android main thread, whichever thread
 * calls internalDone.
 */
package cn.cylatro.foolishframework.callback;

import android.os.Handler;
import android.os.Looper;

import com.albetra.luckychart.model.ECGPointValue;

/**
 * 解析出的 ECG 点数组的 callback
 */
public abstract class FFDoubleCallback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onCallBack(ECGPointValue[] datas);

    public void internalDone(final ECGPointValue[] datas) {
        // Off the main thread the call is posted and runs after internalDone returns, receiving
        // the same array reference.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallBack(datas);
                }
            });
        } else {
            onCallBack(datas);
        }
    }
}
