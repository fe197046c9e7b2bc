/*
 * Routes notifications from the char4 characteristic by the address carried in each packet.
 * Packets at or above the device's log-area start address go to the log downloader. Every other
 * packet gets a receive timestamp, is queued for download handling keyed by device model, and is
 * then handed to the callback. One shared instance is built lazily by the argument form of
 * getInstance; the no-argument form returns null before that and after clear.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.support.annotation.NonNull;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.bluetooth.char4.log.LogDownloader;

import java.util.UUID;

import ndk.ECGUtils;

/**
 * BLE char4 的notify回调实现类
 */
public class BleNotityResponseImpl_4 extends BaseNotifyResponse implements BleNotifyResponse {

    private static final String TAG = "BleNotityResponse4";

    public static BleNotityResponseImpl_4 instance;

    /**
     * Stays -1 until the first non-log packet arrives; only onNotify updates it.
     */
    public static long sLastChar4DataReceiveTime = -1;

    /**
     * The constructor replaces this default with the log-area start stored for the local device.
     */
    public int logStartAddress = 33550346;

    private BleNotityResponseImpl_4(@NonNull String deviceAddress, @NonNull UUID serviceUUID, @NonNull UUID characterUUID,
                                    @NonNull NotityCallback callback) {
        super(deviceAddress, serviceUUID, characterUUID, callback);
        logStartAddress = XUser.getLocalDevice(AppContext.mAppContext).getLogAreaStartAddress();
        Logger.v(TAG, "[设备log]logStartAddress=" + logStartAddress);
    }

    /***
     * 单例
     */
    public static BleNotityResponseImpl_4 getInstance(@NonNull String deviceAddress,
                                                      @NonNull UUID serviceUUID,
                                                      @NonNull UUID characterUUID,
                                                      @NonNull NotityCallback callback) {
        // Once an instance exists, the arguments are ignored and the existing instance is
        // returned.
        if (null == instance) {
            synchronized (BleNotityResponseImpl_1.class) {
                if (null == instance) {
                    instance = new BleNotityResponseImpl_4(deviceAddress, serviceUUID, characterUUID, callback);
                }
            }
        }
        return instance;
    }

    public static BleNotityResponseImpl_4 getInstance() {
        return instance;
    }

    @Override
    public void onResponse(int code) {
        Logger.d(TAG, "[BleNotityResponseImpl_4]onResponse char4 字段notity 设置结果: code = " + code);
        // Any result code other than success triggers a retry of the notify setup.
        if (code != Constants.REQUEST_SUCCESS) {
            // 设置失败
            retryNotify(this, "char4");
        }
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        // The check runs before the timestamp, so log packets never refresh
        // sLastChar4DataReceiveTime.
        if (isLogData(value)) {
            // log数据
            LogDownloader.getInstance().addData(value);
        } else {
            // 其他数据
            sLastChar4DataReceiveTime = System.currentTimeMillis();
            BLEDownloadCompat.getInstance().addTask(value, com.sollatix.demo.utils.CardioguardDeviceUtils.getDeviceModel(XUser.getDeviceSn()));
            // 回调给上层处理
            if (null != callback) {
                callback.callback(value);
            }
        }
    }

    /***
     * 判断是否是log数据：地址不小于log区起始地址
     */
    private boolean isLogData(byte[] value) {
        byte[] rawAddressBytes = BLEProcessHelper.captureAddress(value);
        // A packet whose address equals the start address counts as log data.
        return ECGUtils.reverseByteToInt(rawAddressBytes) >= logStartAddress;
    }

    /**
     * 清除数据
     */
    public void clear() {
        clearParams();
        // Dropping the instance makes the next getInstance call build a new one, which rereads the
        // log start address.
        instance = null;
    }
}
