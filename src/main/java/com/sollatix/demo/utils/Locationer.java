/*
 * Wraps the Tencent location manager as a lazily created, process-wide singleton that reports
 * periodic location fixes to a single callback. startLocation requests updates on the looper of a
 * background HandlerThread, and recreates that thread if stopLocation has quit it. stopLocation
 * removes the listener and quits the looper. onLocationChanged logs every update but forwards only
 * error code 0 results to the callback set through setmLocationCallback. Setting a new callback
 * replaces the previous one.
 */
package com.sollatix.demo.utils;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.sollatix.demo.utils.log.Logger;

/**
 * 定位
 */
public class Locationer implements TencentLocationListener {

    private HandlerThread mThread;
    private TencentLocationManager mLocationManager;
    private static volatile Locationer instance;

    private Locationer(Context context) {
        // The thread is started right away so that a later getLooper call in startLocation has a
        // running looper to return.
        mThread = new HandlerThread("zxyl_location_" + (int) (Math.random() * 10));
        mThread.start();
        // The application context is kept because this singleton outlives any activity that first
        // calls getInstance.
        mLocationManager = TencentLocationManager.getInstance(context.getApplicationContext());
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the context passed to any
     * later call is ignored.
     */
    public static Locationer getInstance(Context context) {
        if (instance == null) {
            synchronized (Locationer.class) {
                if (instance == null) {
                    instance = new Locationer(context);
                }
            }
        }
        return instance;
    }

    public interface LocationCallback {
        void onLocation(TencentLocation location);
    }

    //位置监听回调
    private LocationCallback mLocationCallback;

    /**
     * Shared request that asks for an update every 3000 ms with GPS allowed.
     */
    TencentLocationRequest request = TencentLocationRequest.create()
            .setInterval(3000)
            .setAllowGPS(true)
            .setQQ("10001")
            .setRequestLevel(3);

    //自动获取
    public void startLocation() {
        // stopLocation nulls the thread after quitting its looper, so a restart needs a new
        // thread.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new HandlerThread("zxyl_location_" + (int) (Math.random() * 10));
            mThread.start();
        }
        Looper looper = mThread.getLooper();
        // Updates are delivered on the background thread's looper, so onLocation runs off the main
        // thread.
        mLocationManager.requestLocationUpdates(request, this, looper);
    }

    //停止获取
    public void stopLocation() {
        try {
            // Exceptions from removing updates or quitting the looper are swallowed, so stopping
            // twice has no visible effect.
            mLocationManager.removeUpdates(this);
            if (mThread != null && mThread.getLooper() != null) {
                mThread.getLooper().quit();
                mThread = null;
            }
        } catch (Exception e) {

        }
    }


    public void setmLocationCallback(LocationCallback mLocationCallback) {
        this.mLocationCallback = mLocationCallback;
    }

    /*
     * 自动获取位置回调
     *
     * */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        Logger.d("Locationer", "[心管家账号注册]自动获取位置信息:status = " + error + ",msg = " + reason);
        if (mLocationCallback != null && error == 0) {
            mLocationCallback.onLocation(tencentLocation);
        }
    }

    /*
     * 定位状态更新回调
     * */
    @Override
    public void onStatusUpdate(String s, int i, String mm) {

    }

}
