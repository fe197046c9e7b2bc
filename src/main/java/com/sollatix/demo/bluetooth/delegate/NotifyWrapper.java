/*
 * Holds everything one notify subscription needs so it can be built early and started later with
 * process. BluetoothStewarder builds four of these and calls process on each after a delay,
 * checking the connection again first.
 */
package com.sollatix.demo.bluetooth.delegate;

import com.albetra.bluetooth.library.BluetoothClient;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;

import java.util.UUID;

/**
 * 封装一次notify订阅所需的参数
 */
public class NotifyWrapper {
    private final static String TAG = "NotifyWrapper";

    private final BluetoothClient bluetoothClient;
    private final String macAddress;
    private final UUID service;
    private final UUID character;
    private final BleNotifyResponse notifyResponse;

    public NotifyWrapper(BluetoothClient bluetoothClient, String macAddress, UUID service, UUID character, BleNotifyResponse notifyResponse) {
        this.bluetoothClient = bluetoothClient;
        this.macAddress = macAddress;
        this.service = service;
        this.character = character;
        this.notifyResponse = notifyResponse;
    }

    public static NotifyWrapper newInstance(BluetoothClient bluetoothClient, String macAddress, UUID service, UUID character, BleNotifyResponse notifyResponse) {
        return new NotifyWrapper(bluetoothClient, macAddress, service, character, notifyResponse);
    }

    /**
     * Registers the subscription with the library; notifications then reach notifyResponse, and
     * calling this again repeats the registration.
     */
    public void process() {
        bluetoothClient.notify(macAddress, service, character, notifyResponse);
    }
}
