// Stand-in for the BLE client library's RSSI-read callback (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.connect.response;

/**
 * Result of an RSSI read: code 0 with the signal strength in dBm, or a negative code with null. Main looper.
 */
public interface BleReadRssiResponse {
    void onResponse(int code, Integer rssi);
}
