// Stand-in for the BLE client library's result and status codes (com.albetra.bluetooth.library); the values are the
// ones the app tests for (0 success, -5 Bluetooth off, 2 connected, 16/32 link up/down).
package com.albetra.bluetooth.library;

public final class Constants {
    private Constants() {
    }

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int REQUEST_CANCELED = -2;
    public static final int ILLEGAL_ARGUMENT = -3;
    public static final int BLE_NOT_SUPPORTED = -4;
    public static final int BLUETOOTH_DISABLED = -5;
    public static final int REQUEST_TIMEDOUT = -7;

    /** getConnectStatus values. */
    public static final int STATUS_DEVICE_DISCONNECTED = 0;
    public static final int STATUS_DEVICE_CONNECTING = 1;
    public static final int STATUS_DEVICE_CONNECTED = 2;

    /** BleConnectStatusListener values. */
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;

    /** clearRequest type bits. */
    public static final int REQUEST_READ = 0x1;
    public static final int REQUEST_WRITE = 0x2;
    public static final int REQUEST_NOTIFY = 0x4;
    public static final int REQUEST_RSSI = 0x8;

    /** Largest value a write or notification carries without an MTU exchange (ATT MTU 23 - 3). */
    public static final int DEFAULT_MAX_VALUE_LENGTH = 20;
}
