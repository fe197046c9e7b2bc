/*
 * Static helpers that scale raw sample values and convert between ints or longs and byte arrays
 * stored least significant byte first.
 */
package ndk;

public class ECGUtils {
    private static final String TAG = "ECGUtils";

    /**
     * short 转换为电压
     */
    public static double data2Voltage(double data) {
        // NaN passes through; otherwise, for example, 32767 maps to 32767/32767*2.42/6*1000 ≈
        // 403.33.
        return Double.isNaN(data) ? data : data / 32767D * 2.42D / 6.0D * 1000d;
    }

    /**
     * 逆序byte 转换成 int
     */
    public static int reverseByteToInt(byte src[]) {
        if (src == null)
            return Integer.MIN_VALUE;
        int res = 0;
        for (int i = 0; i < src.length; i++) {
            // Byte i lands at bit i*8, so {0x01, 0x02} gives 0x0201 = 513.
            res += (src[i] & 0xFF) << (i * 8);
        }
        return res;
    }

    /**
     * 逆序byte 转换成 long
     */
    public static long reverseByteToLong(byte src[]) {
        if (src == null)
            return Long.MIN_VALUE;
        long res = 0;
        for (int i = 0; i < src.length; i++) {
            res += (src[i] & 0xFFL) << (i * 8);
        }
        return res;
    }

    /**
     * int 逆序 转换成byte
     */
    public static byte[] reverseIntToByte(int src, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Inverse of reverseByteToInt: 513 with length 2 gives {0x01, 0x02}.
            bytes[i] = (byte) ((src >> (i * 8)) & 0xFF);
        }
        return bytes;
    }
}
