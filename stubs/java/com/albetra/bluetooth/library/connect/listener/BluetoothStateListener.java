// Stand-in for the BLE client library's adapter on/off listener (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.connect.listener;

/**
 * Told when the phone's Bluetooth adapter is switched on (true) or off (false). Called on the main looper.
 */
public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
