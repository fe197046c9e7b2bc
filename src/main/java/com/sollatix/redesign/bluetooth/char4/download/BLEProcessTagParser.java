/*
 * Spots framing tags in a download byte stream that is fed in one byte at a time. findTimestamp
 * shifts each byte through a 12-byte chain of header, timestamp and tail windows, and the
 * compressed-data header and tail each use their own 2-byte window. addTempBytes keeps the last 14
 * bytes so other checks can look at what came before a tag. The tag values are the TIMESTAMP_* and
 * COMPRESS_* constants inherited from DataParseTag, and the reset methods zero chosen windows so a
 * tag already matched is not matched again.
 */
package com.sollatix.redesign.bluetooth.char4.download;

import com.sollatix.redesign.bluetooth.char4.lead.DataParseTag;

import java.util.Arrays;

import ndk.ECGUtils;

public class BLEProcessTagParser implements DataParseTag{
	
	private static volatile BLEProcessTagParser instance = null;

    private byte[] mTimestampHeader;
    private byte[] mTimestampTail;
    private byte[] mTimestamp;
    private byte[] mCompressHeader;
    private byte[] mCompressTail;

    //查找timestamp和compress header需要用的变量
	private final static byte[] mTempHeader = new byte[2];
    /**
     * Sliding history of the last 14 bytes, with the oldest at index 0 and the newest at index 13.
     */
    private byte[] mTempTagBeginPrebytes;

    public BLEProcessTagParser(){
        reset();
    }

    public static BLEProcessTagParser getInstance(){
        if(instance == null){
            synchronized (BLEProcessTagParser.class){
                if(instance == null){
                    instance = new BLEProcessTagParser();
                }
            }
        }
        return instance;
    }
    
    public void reset(){
        // Allocates fresh zeroed windows, dropping any partial match in progress.
        this.mTimestampHeader = new byte[4];
        this.mTimestampTail = new byte[4];
        this.mTimestamp = new byte[4];

        this.mCompressHeader = new byte[2];
        this.mCompressTail = new byte[2];
        this.mTempTagBeginPrebytes = new byte[14];
    }

    /**
     * 重置 压缩后数据 的标签
     */
    public void resetCompressedDataTag(){
        // Clears only the timestamp header and tail windows; the timestamp bytes and both
        // compressed-data windows keep their contents.
        Arrays.fill(mTimestampHeader,(byte)0);
        Arrays.fill(mTimestampTail,(byte)0);
    }

    /**
     * 重置 时戳 和 压缩后数据 尾的标签
     */
    public void resetTimestampAndDataTail(){
        Arrays.fill(mTimestampHeader,(byte)0);
        Arrays.fill(mTimestampTail,(byte)0);
        Arrays.fill(mTimestamp,(byte)0);
        Arrays.fill(mCompressTail,(byte)0);
    }

    public void resetTimestampAndDataHeader(){
        Arrays.fill(mTimestampHeader,(byte)0);
        Arrays.fill(mTimestampTail,(byte)0);
        Arrays.fill(mTimestamp,(byte)0);
        Arrays.fill(mCompressHeader,(byte)0);
    }

    public void addTempBytes(byte origin){
        System.arraycopy(mTempTagBeginPrebytes, 1, mTempTagBeginPrebytes, 0, 13);
        mTempTagBeginPrebytes[13] = origin;
    }

    /**
     * The three windows act as one 12-byte shift register: the front byte of the header falls out
     * and origin enters at the end of the tail. When header and tail both match, the middle four
     * bytes are decoded by ECGUtils.reverseByteToInt; otherwise the method returns -1.
     */
    public int findTimestamp(byte origin) {
        mTimestampHeader[0] = mTimestampHeader[1];
        mTimestampHeader[1] = mTimestampHeader[2];
        mTimestampHeader[2] = mTimestampHeader[3];
        mTimestampHeader[3] = mTimestamp[0];

        mTimestamp[0] = mTimestamp[1];
        mTimestamp[1] = mTimestamp[2];
        mTimestamp[2] = mTimestamp[3];
        mTimestamp[3] = mTimestampTail[0];

        mTimestampTail[0] = mTimestampTail[1];
        mTimestampTail[1] = mTimestampTail[2];
        mTimestampTail[2] = mTimestampTail[3];
        mTimestampTail[3] = origin;
        if (Arrays.equals(mTimestampHeader, TIMESTAMP_HEADER) && Arrays.equals(mTimestampTail, TIMESTAMP_TAIL)) {
            return ECGUtils.reverseByteToInt(mTimestamp);
        }
        return -1;
    }

    /**
     * 是否时戳前发现压缩后数据的尾部
     *
     * @return true,时戳发现压缩后数据的尾部
     */
    public boolean isCompressedDataTailBeforeTimestamp(){
        // When the newest 12 bytes hold a timestamp frame, indices 0 and 1 are the two bytes just
        // before it. So this checks whether a compressed-data tail directly precedes the
        // timestamp.
        byte[] target = Arrays.copyOfRange(mTempTagBeginPrebytes,0,2);
        boolean trueTail = Arrays.equals(target, COMPRESS_TAIL);
        return trueTail;
    }

    public boolean findCompressedDataHeader(byte origin){
        mCompressHeader[0] = mCompressHeader[1];
        mCompressHeader[1] = origin;
        return Arrays.equals(mCompressHeader, COMPRESS_HEADER);
    }

    /**
     * Writes into a static two-byte buffer rather than the instance window, so it compares exactly
     * b1 and b2 and keeps no history.
     */
    public static boolean isCompressedDataHeader(byte b1, byte b2){
        mTempHeader[0] = b1;
        mTempHeader[1] = b2;
        return Arrays.equals(mTempHeader, COMPRESS_HEADER);
    }

    /**
     * 压缩后数据的头是否有效
     * @return true,有效
     */
    public boolean isCompressedDataHeaderValuable(){
    	// Indices 12 and 13 are the two newest bytes, the header just added. The header counts
    	// only when directly preceded by a timestamp tail (indices 8 to 11) or a compressed-data
    	// tail (indices 10 and 11).
    	byte[] timeTargetTail = Arrays.copyOfRange(mTempTagBeginPrebytes,8,12);
        byte[] target = Arrays.copyOfRange(mTempTagBeginPrebytes,10,12);
        return Arrays.equals(timeTargetTail, TIMESTAMP_TAIL) || Arrays.equals(target, COMPRESS_TAIL);
    }

    public boolean findCompressedDataTail(byte origin){
        mCompressTail[0] = mCompressTail[1];
        mCompressTail[1] = origin;
        return Arrays.equals(mCompressTail, COMPRESS_TAIL);
    }

}
