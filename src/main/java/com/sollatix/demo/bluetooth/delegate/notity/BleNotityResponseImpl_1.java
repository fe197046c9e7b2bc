/*
 * Receives notifications for one characteristic on one connected device through a single shared
 * instance, and keeps the service and characteristic UUIDs for filtering. A matching notification
 * goes to the NotityCallback and also into a Char1ReadResponse. If enabling notify fails, the
 * enable step is retried. clear() drops the instance, and the next getInstance call with arguments
 * builds a fresh one.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.support.annotation.NonNull;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.utils.log.Logger;

import java.util.UUID;

public class BleNotityResponseImpl_1 extends BaseNotifyResponse implements BleNotifyResponse{

    private static final String TAG = "BleNotityResponse1";

    private static volatile BleNotityResponseImpl_1 instance;

    private BleNotityResponseImpl_1(@NonNull String macAddress, @NonNull UUID service,
                                    @NonNull UUID character, @NonNull NotityCallback callback) {
        super(macAddress, service, character, callback);
    }

    /**
     * 获取单例
     * @param macAddress 连接蓝牙的mac地址
     * @param service 需要监听notify的服务
     * @param character 需要设置notify的到字段
     */
    public static BleNotityResponseImpl_1 getInstance(@NonNull String macAddress, @NonNull UUID service,
                                                      @NonNull UUID character, @NonNull NotityCallback callback){
        // Double-checked creation: the arguments are used only when no instance exists yet, so
        // later calls with different values get the old object until clear() runs.
        if (instance == null) {
            synchronized (BleNotityResponseImpl_1.class) {
                if (instance == null) {
                    instance = new BleNotityResponseImpl_1(macAddress, service, character, callback);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before the first creation and after clear().
     */
    public static BleNotityResponseImpl_1 getInstance(){
        return instance;
    }


    private Char1ReadResponse char1ReadResponse = new Char1ReadResponse("BleNotityResponseImpl_1(char1的notify)");


    @Override
    public void onResponse(int code) {
        Logger.v(TAG,"[BleNotityResponseImpl_1]onResponse char1 字段notity 设置结果: code = " + code);
        // A failed notify setup is handed to retryNotify for another attempt; success needs no
        // further step here.
        if (code != Constants.REQUEST_SUCCESS){
            retryNotify(this, "char1");
        }
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        onDebugNotify(service,character,value);
        // Notifications from any other service or characteristic are still passed to onDebugNotify
        // but are not forwarded.
        if (service.equals(this.service) && character.equals(this.character)) {
            if (callback != null) {
                callback.callback(value);
            }
            // The read response receives code 0 together with each matched payload.
            char1ReadResponse.onResponse(0,value);
        }
    }

    /**
     * Nulling the static reference makes the next getInstance(...) build a new object with fresh
     * parameters.
     */
    public void clear(){
        clearParams();
        instance = null;
    }
}
