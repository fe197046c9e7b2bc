package com.sollatix.redesign.bluetooth.char4.lead;

/**
 * 数据解析完整标志
 */

public interface DataParseTag {

    /**
     * 时间戳头标志
     */
    byte[] TIMESTAMP_HEADER = new byte[]{(byte) 0x00, (byte) 0x11, (byte) 0x22, (byte) 0x33};

    /**
     * 时间戳尾标志
     */
    byte[] TIMESTAMP_TAIL = new byte[]{(byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};

    /**
     * 压缩数据头标志
     */
    byte[] COMPRESS_HEADER = new byte[]{(byte)0xA5, (byte)0xA5};

    /**
     * 压缩数据尾标志
     */
    byte[] COMPRESS_TAIL = new byte[]{(byte)0x5A, (byte)0x5A};
}
