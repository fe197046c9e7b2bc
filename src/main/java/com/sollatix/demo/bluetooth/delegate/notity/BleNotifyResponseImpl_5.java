/*
 * Handles char5 notifications, described as ECG data for multi-lead links. Packets whose length is
 * a multiple of four go to RealTimeManager with the device model and then to the optional
 * callback. Any other length is logged and dropped. One instance is kept until clear(); a failed
 * enable response goes to retryNotify, while success is logged as ready.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.utils.log.Logger;

import java.util.UUID;

/***
 *@description：char5--ECG数据
 */
public class BleNotifyResponseImpl_5 extends BaseNotifyResponse implements BleNotifyResponse {

    public static final String TAG = BleNotifyResponseImpl_5.class.getSimpleName();

    private static volatile BleNotifyResponseImpl_5 instance;
    private int deviceModel;

    private BleNotifyResponseImpl_5(String macAddress, UUID serviceUUID, UUID characterUUID, final int deviceModel, NotityCallback callback) {
        super(macAddress, serviceUUID, characterUUID, callback);
        this.deviceModel = deviceModel;
    }

    /**
     * The first call builds the instance; later calls return it and ignore their arguments.
     */
    public static BleNotifyResponseImpl_5 getInstance(String macAddress, UUID serviceUUID, UUID characterUUID, final int deviceModel, NotityCallback callback) {
        if (instance == null) {
            synchronized (BleNotifyResponseImpl_5.class) {
                if (instance == null) {
                    instance = new BleNotifyResponseImpl_5(macAddress, serviceUUID, characterUUID, deviceModel, callback);
                }
            }
        }
        return instance;
    }

    public static BleNotifyResponseImpl_5 getInstance() {
        return instance;
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {

        // A 20-byte packet passes because 20 % 4 == 0, while an 18-byte one is dropped; a
        // zero-length array also passes.
        if (value.length % 4 == 0) {
            // 交给数据流程管理智能处理ECG数据
            RealTimeManager.getInstance().submit(value, deviceModel);
        } else {
            Logger.w(TAG, "[ECG数据多导连]char5收到的数据包长度不是4的倍数，放弃这些数据，length=" + value.length);
            // The early return also skips the callback, so listeners only see packets that were
            // submitted.
            return;
        }

        if (null != callback) {
            callback.callback(value);
        }
    }

    @Override
    public void onResponse(int code) {
        Logger.d(TAG, "[蓝牙连接流程]onResponse: code = " + code);
        if (code != Constants.REQUEST_SUCCESS) {
            retryNotify(this, "char5");
        } else {
            Logger.d(TAG, "[蓝牙连接流程]char5已就绪");
        }
    }

    public void clear() {
        clearParams();
        // Nulling the reference lets the next getInstance with arguments build a new object with a
        // new model and callback.
        instance = null;
    }


}
