// Stand-in for the BLE client library's connect callback (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.connect.response;

import com.albetra.bluetooth.library.model.BleGattProfile;

/**
 * Result of a connect: code 0 with the discovered GATT profile, or a negative code with a null profile
 * (see {@link com.albetra.bluetooth.library.Constants}). Called on the main looper.
 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
