// Stand-in for the BLE client library's connection-state listener (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.connect.listener;

/**
 * Told when a device's link changes: status {@link com.albetra.bluetooth.library.Constants#STATUS_CONNECTED}
 * (16) or {@link com.albetra.bluetooth.library.Constants#STATUS_DISCONNECTED} (32). Called on the main looper.
 */
public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
