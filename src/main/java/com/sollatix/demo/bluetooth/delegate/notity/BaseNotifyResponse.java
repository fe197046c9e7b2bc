/*
 * Holds the shared state and helpers for the notify handlers: the target device address, service
 * and characteristic, the callback that receives results, and the app-wide BLE client and context
 * taken from AppContext. Subclasses call retryNotify when a notify subscription fails. It
 * re-subscribes with the same response object until the retry budget is spent, then disconnects.
 * clearParams resets the target and the budget before the object is reused.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.content.Context;

import com.albetra.bluetooth.library.BluetoothClient;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.bluetooth.delegate.command.Command;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

import java.util.UUID;

/**
 * 蓝牙Notify相应回调的统一管理
 */
public abstract class BaseNotifyResponse {

    private static final String TAG = "BaseNotifyResponse";

    private boolean debug = false;

    /**
     * Retry budget for the notify subscription; clearParams sets it back to 5.
     */
    public int retryCount = 5;

    public UUID service;
    public UUID character;
    public String macAddress;
    public NotityCallback callback;
    public Context mContext;
    public BluetoothClient mBleInstanceClient;

    public BaseNotifyResponse() {

    }

    public BaseNotifyResponse(String macAddress, UUID service, UUID character, NotityCallback callback) {
        this.callback = callback;
        this.service = service;
        this.character = character;
        this.macAddress = macAddress;
        mBleInstanceClient = AppContext.mBleInstanceClient;
        mContext = AppContext.mAppContext;
    }

    public UUID getCharacter() {
        return character;
    }


    /**
     * Logs nothing while debug is false, and nothing for a null command.
     */
    public void onDebugNotify(UUID service, UUID character, byte[] value, Command command) {
        if (debug && command != null) {
            Logger.v(TAG, "onNotify() service = [" + service + "], character = [" + character
                    + "], value = [" + StringUtils.byteToString(value) + "]" + ",command = [" + command.toString() + "]");
        }
    }

    void onDebugNotify(UUID service, UUID character, byte[] value) {
        if (debug) {
            Logger.v(TAG, "onNotify() service = [" + service + "], character = [" + character + "], value = [" + StringUtils.byteToString(value) + "]");
        }
    }


    /**
     * retryCount is decremented before the check, so starting from 5 a failing subscription is
     * retried four times (at 4, 3, 2, 1) and the fifth failure disconnects. When the service
     * reports no connection, nothing is retried or counted.
     */
    void retryNotify(BleNotifyResponse response, String charName) {
        if (BluetoothForwardService.isConnected) {
            retryCount--;
            if (retryCount > 0) {
                mBleInstanceClient.notify(macAddress, service, character, response);
            } else {
                Logger.e(TAG, "[蓝牙连接流程][" + charName + "]notify error,disconnect [" + macAddress + "]," + "response = [" + response + "]");
                mBleInstanceClient.disconnect(macAddress);
            }
        } else {
            Logger.w(TAG, "[蓝牙连接流程]retryNotify() called,但是蓝牙连接已经断开了:[" + response + "]");
        }
    }

    /**
     * The client and context stay set; only the target, the callback and the retry budget are
     * reset.
     */
    void clearParams() {
        Logger.w(TAG, "clearParams: clear last connect params");
        callback = null;
        service = null;
        character = null;
        macAddress = null;
        retryCount = 5;
    }

}
