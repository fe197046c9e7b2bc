// Stand-in for the BLE client library's characteristic description (com.albetra.bluetooth.library).
package com.albetra.bluetooth.library.model;

import java.util.UUID;

public class BleGattCharacter {
    public static final int PROPERTY_READ = 0x02;
    public static final int PROPERTY_WRITE_NO_RESPONSE = 0x04;
    public static final int PROPERTY_WRITE = 0x08;
    public static final int PROPERTY_NOTIFY = 0x10;

    private final UUID uuid;
    private final int property;

    public BleGattCharacter(UUID uuid, int property) {
        this.uuid = uuid;
        this.property = property;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean can(int propertyBit) {
        return (property & propertyBit) != 0;
    }

    @Override
    public String toString() {
        return "Character{uuid=" + uuid + ", property=0x" + Integer.toHexString(property) + '}';
    }
}
