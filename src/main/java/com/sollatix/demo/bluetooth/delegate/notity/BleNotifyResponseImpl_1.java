/*
 * Acts as the single receiver for char1 notifications. A failed subscription is retried through
 * the base class. Each value from the matching service and characteristic goes both to the
 * registered callback and to a Char1ReadResponse with code 0. clear resets the shared parameters
 * and drops the instance, so the next getInstance call builds a new one with new arguments.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.utils.log.Logger;

import java.util.UUID;

/**
 * char1 字段的 notify 回调
 */
public class BleNotifyResponseImpl_1 extends BaseNotifyResponse implements BleNotifyResponse {

    private static final String TAG = "BleNotityResponse1";

    private static volatile BleNotifyResponseImpl_1 instance;

    private BleNotifyResponseImpl_1(String macAddress, UUID service, UUID character, NotityCallback callback) {
        super(macAddress, service, character, callback);
    }

    /**
     * Double-checked creation on the volatile field: the arguments are used only when no instance
     * exists and are ignored on every later call.
     */
    public static BleNotifyResponseImpl_1 getInstance(String macAddress, UUID service, UUID character, NotityCallback callback) {
        if (instance == null) {
            synchronized (BleNotifyResponseImpl_1.class) {
                if (instance == null) {
                    instance = new BleNotifyResponseImpl_1(macAddress, service, character, callback);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before the first creation or after clear.
     */
    public static BleNotifyResponseImpl_1 getInstance() {
        return instance;
    }

    private Char1ReadResponse char1ReadResponse = new Char1ReadResponse("BleNotityResponseImpl_1(char1的notify)");

    @Override
    public void onResponse(int code) {
        Logger.v(TAG, "[BleNotityResponseImpl_1]onResponse char1 字段notity 设置结果: code = " + code);
        if (code != Constants.REQUEST_SUCCESS) {//设置失败时重试notify
            retryNotify(this, "char1");
        }
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        onDebugNotify(service, character, value);
        // Values from any other service or characteristic are ignored, including by
        // Char1ReadResponse.
        if (service.equals(this.service) && character.equals(this.character)) {
            if (this.callback != null) {
                this.callback.callback(value);
            }
            char1ReadResponse.onResponse(0, value);
        }
    }

    public void clear() {
        clearParams();
        instance = null;
    }
}
