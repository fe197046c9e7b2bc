// Stand-in for the BLE client library's read callback (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.connect.response;

/**
 * Result of a characteristic read: code 0 with the value, or a negative code with null. Main looper.
 */
public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
