// Stand-in for the BLE client library's bond-state listener (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.receiver.listener;

/**
 * Told when the bond state of a remote device changes (android.bluetooth.BluetoothDevice BOND_* values).
 * Called on the main looper.
 */
public interface BluetoothBondListener {
    void onBondStateChanged(String mac, int bondState);
}
