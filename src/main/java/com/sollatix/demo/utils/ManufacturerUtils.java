package com.sollatix.demo.utils;

import com.albetra.bluetooth.library.parse.ScanRecord;
import com.sollatix.demo.entity.BleDevice;

import java.util.Arrays;

import ndk.ECGUtils;

/**
 * Decodes the manufacturer-specific data stored under key 13 of a BLE scan record, reading fields
 * at fixed byte offsets.
 */
public final class ManufacturerUtils {

    /**
     * 获取设备SN号
     */
    public static String getDeviceSn(ScanRecord scanRecord) {
        byte[] mi = scanRecord.getManufacturerSpecificData().get(13);
        // A payload shorter than 10 bytes gives null, so callers must handle a missing serial
        // number.
        if (mi != null && mi.length >= 10) {
            return new String(Arrays.copyOfRange(mi, 0, 10));
        }
        return null;
    }

    /**
     * 获取设备信息
     */
    public static void parse(ScanRecord scanRecord, BleDevice bleDevice) {
        byte[] mi = scanRecord.getManufacturerSpecificData().get(13);
        if (mi != null) {
            // Each field is set only when the payload reaches its end offset, and bytes 10 to 15
            // are skipped. For example, a 20-byte payload sets the serial number and phone-number
            // id but not the user id or storage status.
            int miLength = mi.length;
            if (miLength >= 10) {
                bleDevice.setSn(new String(Arrays.copyOfRange(mi, 0, 10)));
            }
            if (miLength >= 18) {
                bleDevice.setPhoneNumId(ECGUtils.reverseByteToInt(Arrays.copyOfRange(mi, 16, 18)));
            }
            if (miLength >= 22) {
                bleDevice.setUserId(ECGUtils.reverseByteToInt(Arrays.copyOfRange(mi, 18, 22)));
            }
            if (miLength >= 24) {
                bleDevice.setStorageStatus(ECGUtils.reverseByteToInt(Arrays.copyOfRange(mi, 22, 24)));
            }
        }
    }
}
