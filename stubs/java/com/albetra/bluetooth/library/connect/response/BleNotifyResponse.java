// Stand-in for the BLE client library's notification callback (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * onResponse tells whether enabling the notification worked (0) or not; onNotify then delivers each
 * value the device notifies on that characteristic. Both are called on the main looper.
 */
public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
