// Stand-in for the BLE client library's write callback (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.connect.response;

/**
 * Result of a write: code 0 once the bytes went out, or a negative code; value is the data that was
 * written. Called on the main looper.
 */
public interface BleWriteResponse {
    void onResponse(int code, byte[] value);
}
