/*
 * Handles char4 notifications, routing each packet by an address read from it. Packets at or above
 * a model-specific threshold go to LogDownloader, and all others go to BLEDownloadCompat with the
 * device model. Only the non-log packets update the static receive timestamp and reach the
 * optional callback. The single instance lives until clear(), and a failed enable response is
 * handed to retryNotify.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.bluetooth.char4.log.LogDownloader;

import java.util.UUID;

import ndk.ECGUtils;

/**
 * @description: 蓝牙notity响应回调 char4字段
 */
public class BleNotifyResponseImpl_4 extends BaseNotifyResponse implements BleNotifyResponse {

    private static final String TAG = "BleNotityResponse4";

    public static volatile BleNotifyResponseImpl_4 instance;

    private int deviceModel;
    /**
     * Wall-clock milliseconds of the last non-log char4 packet, -1 until the first one arrives;
     * log packets never refresh it. Being static, it survives clear().
     */
    public static long sLastChar4DataReceiveTime = -1;

    private BleNotifyResponseImpl_4(String macAddress, UUID serviceUUID, UUID characterUUID, int deviceModel, NotityCallback callback) {
        super(macAddress, serviceUUID, characterUUID, callback);
        this.deviceModel = deviceModel;
    }

    /**
     * Creates the instance on the first call only; later arguments are ignored until clear()
     * resets it.
     */
    public static BleNotifyResponseImpl_4 getInstance(String macAddress, UUID serviceUUID, UUID characterUUID, int deviceModel, NotityCallback callback) {
        if (instance == null) {
            synchronized (BleNotifyResponseImpl_1.class) {
                if (instance == null) {
                    instance = new BleNotifyResponseImpl_4(macAddress, serviceUUID, characterUUID, deviceModel, callback);
                }
            }
        }
        return instance;
    }

    public static BleNotifyResponseImpl_4 getInstance() {
        return instance;
    }

    @Override
    public void onResponse(int code) {
        Logger.d(TAG, "[BleNotityResponseImpl_4]onResponse char4 字段notity 设置结果: code = " + code);
        // 0是成功
        if (code != Constants.REQUEST_SUCCESS) {
            retryNotify(this, "char4");
        }
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        // Log packets stop in this branch, with no timestamp update and no callback.
        if (isLogData(value)) {
            //给日志的下载，做单独的处理
            LogDownloader.getInstance().addData(value);
        } else {
            //记录char4最后收到数据的时间
            sLastChar4DataReceiveTime = System.currentTimeMillis();
            // 交给新的下载管理器处理数据
            BLEDownloadCompat.getInstance().addTask(value, deviceModel);

            if (null != callback) {
                callback.callback(value);
            }
        }
    }

    //通过地址判断是否是log的数据
    private boolean isLogData(byte[] value) {
        // The address is taken from the packet by captureAddress and converted by
        // reverseByteToInt. S2 uses the higher threshold and every other model the lower one, and
        // both comparisons are inclusive.
        int address = ECGUtils.reverseByteToInt(BLEProcessHelper.captureAddress(value));
        if (deviceModel == CardioguardDeviceUtils.DeviceModel.DEVICE_MODEL_S2) {
            return address >= 1038086144;
        } else {
            return address >= 33550346;
        }
    }

    public void clear() {
        clearParams();
        // Dropping the reference lets the next getInstance with arguments create a new object;
        // sLastChar4DataReceiveTime is not reset.
        instance = null;
    }
}
