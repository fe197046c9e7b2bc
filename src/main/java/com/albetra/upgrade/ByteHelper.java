package com.albetra.upgrade;

/**
 * Byte packing for the OAD transfer, which sends 16-bit values little-endian.
 */
public final class ByteHelper {

    private ByteHelper() {
    }

    /**
     * The 16-bit value of a high and a low byte: (0x01, 0x02) gives 0x0102.
     */
    public static short buildUint16(byte hi, byte lo) {
        return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
    }

    public static byte loUint16(int value) {
        return (byte) (value & 0xFF);
    }

    public static byte hiUint16(int value) {
        return (byte) ((value >> 8) & 0xFF);
    }
}
