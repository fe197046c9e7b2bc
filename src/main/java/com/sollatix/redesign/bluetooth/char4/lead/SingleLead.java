/*
 * Single-lead parser. It checks a packet framed as two header bytes, one length byte, the
 * compressed payload and two tail bytes, then decompresses the payload into one channel stored in
 * the shared ParseResult.
 */
package com.sollatix.redesign.bluetooth.char4.lead;

import com.sollatix.redesign.bluetooth.char4.download.BLEDataDecompressAlgorithm;

import java.util.Arrays;

/**
 * 单导联数据头尾矫正
 */

public class SingleLead extends AbstractLead{

    public SingleLead() {
        this(new ParseResult());
    }

    private SingleLead(ParseResult parseResult) {
        super(parseResult);
    }

    @Override
    public int isCompressedDataValuable(byte[] compressData) {
        int len = compressData.length;
        if(len < 10)
            return 1;

        if(isHeadTailRight(compressData)){
            byte singleDataLen = compressData[2];
            // The length byte must equal len - 5, the bytes left after header, length byte and
            // tail; for example, a 20-byte packet needs 15. A smaller value gives -1, and a larger
            // one gives 1, meaning more bytes may still arrive.
            if(singleDataLen == len - 5){
                return 0;
            }else {
                return singleDataLen < len - 5 ? -1 : 1;
            }
        }
        return -2;
    }

    @Override
    public ParseResult decompressData(byte[] compressData) {
        byte[] data = Arrays.copyOfRange(compressData,3,compressData.length-2);
        short[] single = BLEDataDecompressAlgorithm.phoneDecompressData(data,parseResult);
        short[][] result  = new short[1][];
        result[0] = single;
        parseResult.setData(result);
        return parseResult;
    }
}
