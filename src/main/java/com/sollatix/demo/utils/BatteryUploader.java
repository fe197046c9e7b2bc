/*
 * Sends a device's battery level to the server only when it differs from the last value sent. One
 * shared instance, created lazily by the holder class, keeps that last value. init() clears it, so
 * the next valid reading is always sent.
 */
package com.sollatix.demo.utils;

import android.text.TextUtils;

import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.RequestExceptionHandler;

/**
 * 功能描述：电量上传工具类
 */
public final class BatteryUploader {

    private static final class InstanceHolder{
        static final BatteryUploader instance = new BatteryUploader();
    }

    public static BatteryUploader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Last level passed to the server; 0 means nothing has been sent since creation or since
     * init().
     */
    private int preBattery = 0;

    public void init() {
        preBattery = 0;
    }

    public void upload(final String sn, final int power) {

        // A level of zero or below is never uploaded, and it leaves preBattery unchanged.
        if (TextUtils.isEmpty(sn) || power <= 0) {
            Logger.d("BatteryUploader","upDeviceQE()called:电量上传参数异常：sn = "+sn+",battery = "+power);
            return;
        }

        // 电量变化时才上传
        if (power != preBattery) {
            // Updated before the request finishes, so a failed upload is not retried until the
            // level changes.
            preBattery = power;
            RetrofitManger.upDeviceQE(sn, power+"",new HttpResObserver<Object>() {
                @Override
                public void onRequestResult(Object result) {
                    Logger.d("BatteryUploader","upDeviceQE()called:电量上传成功：sn = "+sn+",power = "+power);
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                    Logger.e("BatteryUploader","upDeviceQE()called:电量上传失败：sn = "+sn+",power = "+power,throwable);
                    return super.handlerError(throwable);
                }
            });
        }
    }


}
