// Stand-in for the BLE client library's discovered-GATT profile (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The services found on a device by service discovery.
 */
public class BleGattProfile {
    private final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = Collections.unmodifiableList(new ArrayList<>(services));
    }

    /** The service with this UUID, or null when the device has none. */
    public BleGattService getService(UUID serviceUuid) {
        for (BleGattService service : services) {
            if (service.getUUID().equals(serviceUuid)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("BleGattProfile{");
        for (BleGattService service : services) {
            sb.append("\n  ").append(service);
        }
        return sb.append('}').toString();
    }
}
