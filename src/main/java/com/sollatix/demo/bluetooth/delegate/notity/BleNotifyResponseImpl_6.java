/*
 * Handles char6 notifications, described as ECG data for download. Each packet's address, read
 * with captureAddress and reverseByteToInt, decides its route. At or above one fixed threshold it
 * goes to LogDownloader; otherwise it counts toward totalCount, goes to DownloadManager with the
 * device model, and then reaches the optional callback. Unlike the char4 handler, the threshold
 * does not depend on the model and no receive time is recorded. One instance lives until clear().
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.util.Log;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.download.DownloadManager;
import com.sollatix.redesign.bluetooth.char4.log.LogDownloader;

import java.util.UUID;

import ndk.ECGUtils;

/**
 * @description: 蓝牙notity响应回调 char6字段 ECG数据
 */
public class BleNotifyResponseImpl_6 extends BaseNotifyResponse implements BleNotifyResponse {

    public static final String TAG = BleNotifyResponseImpl_6.class.getSimpleName();

    private static volatile BleNotifyResponseImpl_6 instance;
    private int deviceModel;

    int lastAddress = -1;
    int count = 0;
    /**
     * Number of non-log packets handed to DownloadManager since this instance was created.
     */
    int totalCount = 0;

    private BleNotifyResponseImpl_6(String macAddress, UUID serviceUUID, UUID characterUUID, int deviceModel, NotityCallback callback) {
        super(macAddress, serviceUUID, characterUUID, callback);
        this.deviceModel = deviceModel;
    }

    /**
     * Later calls ignore their arguments and return the existing instance until clear() runs.
     */
    public static BleNotifyResponseImpl_6 getInstance(String macAddress, UUID serviceUUID, UUID characterUUID, int deviceModel, NotityCallback callback) {
        if (instance == null) {
            synchronized (BleNotifyResponseImpl_6.class) {
                if (instance == null) {
                    instance = new BleNotifyResponseImpl_6(macAddress, serviceUUID, characterUUID, deviceModel, callback);
                }
            }
        }
        return instance;
    }

    public static BleNotifyResponseImpl_6 getInstance() {
        return instance;
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {

        // Log packets are neither counted nor passed to the callback.
        if (isLogData(value)) {
            //给日志的下载，做单独的处理
            LogDownloader.getInstance().addData(value);
        } else {
            totalCount++;
            DownloadManager.getInstance().addTask(value, deviceModel);

            if (null != callback) {
                callback.callback(value);
            }
        }
    }

    //通过地址判断是否是log的数据
    private boolean isLogData(byte[] value) {
        int address = ECGUtils.reverseByteToInt(BLEProcessHelper.captureAddress(value));
        // The comparison is inclusive, so an address equal to the threshold already counts as log
        // data, whatever the device model.
        return address >= 1038086144;
    }

    private void checkPacketIntact(byte[] value) {
        int currentAddress = ECGUtils.reverseByteToInt(BLEProcessHelper.captureAddress(value));

        if (lastAddress == -1) {
            lastAddress = currentAddress;
        } else {
            if ((currentAddress - lastAddress) > 16) {
                count++;
                Log.w(TAG, "[ECG数据下载]" + "总包数=" + totalCount + "丢包数：" + count + "char6--丢包：currentAddress=" + currentAddress + "， lastAddress=" + lastAddress);
            }
            lastAddress = currentAddress;
        }
    }

    @Override
    public void onResponse(int code) {
        Logger.d(TAG, "[蓝牙连接流程][ECG数据下载]onResponse: code = " + code);
        if (code != Constants.REQUEST_SUCCESS) {
            // Any non-success code goes to retryNotify with the label "char6".
            retryNotify(this, "char6");
        } else {
            Logger.d(TAG, "[蓝牙连接流程][ECG数据下载]char6已就绪");
        }
    }

    public void clear() {
        clearParams();
        // Counters live on the instance, so the next getInstance with arguments starts them over
        // from their initial values.
        instance = null;
    }

}
