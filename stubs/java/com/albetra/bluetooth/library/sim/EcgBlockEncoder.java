// Part of the simulated ECG patch that stands in for the real device (see SimulatedPatch): how it compresses
// what it records, in the form the app's download code decompresses.
package com.albetra.bluetooth.library.sim;

/**
 * Compresses 50 samples into one block:
 * <pre>
 *   bytes 0-1  first sample, big-endian int16
 *   bytes 2-3  n, big-endian: bits per difference, counting the sign bit
 *   then 49 differences to the previous sample, packed most significant bit first, each a sign bit
 *   (0 add, 1 subtract) and n-1 magnitude bits; n-1 is the fewest bits that hold the largest |difference|.
 *   The last byte is padded with zero bits.
 * </pre>
 */
final class EcgBlockEncoder {
    static final int SAMPLES_PER_BLOCK = 50;

    private EcgBlockEncoder() {
    }

    static byte[] encode(short[] samples) {
        if (samples.length != SAMPLES_PER_BLOCK) {
            throw new IllegalArgumentException("a block holds " + SAMPLES_PER_BLOCK + " samples");
        }
        int maxMagnitude = 0;
        int[] diffs = new int[SAMPLES_PER_BLOCK - 1];
        for (int i = 1; i < SAMPLES_PER_BLOCK; i++) {
            diffs[i - 1] = samples[i] - samples[i - 1];
            maxMagnitude = Math.max(maxMagnitude, Math.abs(diffs[i - 1]));
        }
        int magnitudeBits = 0;
        while (maxMagnitude > (1 << magnitudeBits) - 1) {
            magnitudeBits++;
        }
        int n = magnitudeBits + 1;
        int totalBits = n * (SAMPLES_PER_BLOCK - 1);
        byte[] out = new byte[4 + (totalBits + 7) / 8];
        out[0] = (byte) (samples[0] >> 8);
        out[1] = (byte) samples[0];
        out[2] = (byte) (n >> 8);
        out[3] = (byte) n;
        int bitPos = 32;
        for (int d : diffs) {
            long code = ((long) (d < 0 ? 1 : 0) << magnitudeBits) | Math.abs(d);
            for (int b = n - 1; b >= 0; b--) {
                if (((code >> b) & 1) != 0) {
                    out[bitPos >> 3] |= (byte) (0x80 >>> (bitPos & 7));
                }
                bitPos++;
            }
        }
        return out;
    }
}
