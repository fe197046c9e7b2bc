// Stand-in for the BLE client library's advertising-data parser (com.albetra.bluetooth.library), written from the app's
// calls and the Bluetooth Core Specification's advertising data format (length, type, data structures).
package com.albetra.bluetooth.library.parse;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The parts of a device's advertisement (plus scan response) that the app reads: its name, the service
 * UUIDs it lists and the manufacturer-specific data keyed by company id.
 */
public final class ScanRecord {
    private static final int TYPE_FLAGS = 0x01;
    private static final int TYPE_UUID16_PARTIAL = 0x02;
    private static final int TYPE_UUID16_COMPLETE = 0x03;
    private static final int TYPE_UUID32_PARTIAL = 0x04;
    private static final int TYPE_UUID32_COMPLETE = 0x05;
    private static final int TYPE_UUID128_PARTIAL = 0x06;
    private static final int TYPE_UUID128_COMPLETE = 0x07;
    private static final int TYPE_NAME_SHORT = 0x08;
    private static final int TYPE_NAME_COMPLETE = 0x09;
    private static final int TYPE_TX_POWER = 0x0A;
    private static final int TYPE_MANUFACTURER = 0xFF;

    /** Bluetooth base UUID, used to widen 16- and 32-bit UUIDs. */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB_LOW = 0x00001000L;

    private final int advertiseFlags;
    private final List<ParcelUuid> serviceUuids;
    private final SparseArray<byte[]> manufacturerSpecificData;
    private final int txPowerLevel;
    private final String deviceName;

    private ScanRecord(int advertiseFlags, List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerSpecificData,
                       int txPowerLevel, String deviceName) {
        this.advertiseFlags = advertiseFlags;
        this.serviceUuids = serviceUuids;
        this.manufacturerSpecificData = manufacturerSpecificData;
        this.txPowerLevel = txPowerLevel;
        this.deviceName = deviceName;
    }

    /** Service UUIDs listed in the advertisement, or null when it lists none. */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /** Manufacturer data by company id (the two id bytes are not part of the value). Never null. */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /** Local name (complete, else shortened), or null. */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Parses raw advertising data. A zero length byte ends the data (the rest is padding). Returns null when the
     * input is null or a structure runs past the end.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int flags = -1;
        int txPower = Integer.MIN_VALUE;
        String name = null;
        List<ParcelUuid> uuids = new ArrayList<>();
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int pos = 0;
        try {
            while (pos < scanRecord.length) {
                int length = scanRecord[pos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int dataLength = length - 1;
                if (pos + length > scanRecord.length) {
                    return null;
                }
                int type = scanRecord[pos++] & 0xFF;
                switch (type) {
                    case TYPE_FLAGS:
                        flags = scanRecord[pos] & 0xFF;
                        break;
                    case TYPE_UUID16_PARTIAL:
                    case TYPE_UUID16_COMPLETE:
                        parseUuids(scanRecord, pos, dataLength, 2, uuids);
                        break;
                    case TYPE_UUID32_PARTIAL:
                    case TYPE_UUID32_COMPLETE:
                        parseUuids(scanRecord, pos, dataLength, 4, uuids);
                        break;
                    case TYPE_UUID128_PARTIAL:
                    case TYPE_UUID128_COMPLETE:
                        parseUuids(scanRecord, pos, dataLength, 16, uuids);
                        break;
                    case TYPE_NAME_SHORT:
                        if (name == null) {
                            name = new String(scanRecord, pos, dataLength, Charset.forName("UTF-8"));
                        }
                        break;
                    case TYPE_NAME_COMPLETE:
                        name = new String(scanRecord, pos, dataLength, Charset.forName("UTF-8"));
                        break;
                    case TYPE_TX_POWER:
                        txPower = scanRecord[pos];
                        break;
                    case TYPE_MANUFACTURER:
                        if (dataLength >= 2) {
                            int companyId = ((scanRecord[pos + 1] & 0xFF) << 8) | (scanRecord[pos] & 0xFF);
                            manufacturerData.put(companyId, Arrays.copyOfRange(scanRecord, pos + 2, pos + dataLength));
                        }
                        break;
                    default:
                        break;
                }
                pos += dataLength;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return new ScanRecord(flags, uuids.isEmpty() ? null : uuids, manufacturerData, txPower, name);
    }

    /** UUIDs in advertising data are little-endian. */
    private static void parseUuids(byte[] data, int offset, int length, int uuidLength, List<ParcelUuid> out) {
        for (int i = offset; i + uuidLength <= offset + length; i += uuidLength) {
            if (uuidLength == 16) {
                ByteBuffer buffer = ByteBuffer.wrap(data, i, 16).order(ByteOrder.LITTLE_ENDIAN);
                long lsb = buffer.getLong();
                long msb = buffer.getLong();
                out.add(new ParcelUuid(new UUID(msb, lsb)));
            } else {
                long shortUuid = 0;
                for (int b = uuidLength - 1; b >= 0; b--) {
                    shortUuid = (shortUuid << 8) | (data[i + b] & 0xFF);
                }
                long msb = (shortUuid << 32) | BASE_UUID_MSB_LOW;
                out.add(new ParcelUuid(new UUID(msb, BASE_UUID_LSB)));
            }
        }
    }

    @Override
    public String toString() {
        return "ScanRecord{flags=" + advertiseFlags + ", serviceUuids=" + serviceUuids + ", manufacturerSpecificData="
                + manufacturerSpecificData + ", txPowerLevel=" + txPowerLevel + ", deviceName=" + deviceName + '}';
    }
}
