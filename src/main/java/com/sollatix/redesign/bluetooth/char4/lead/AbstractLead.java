/*
 * Base for lead parsers that keeps one ParseResult, reused across every decompression call, and
 * checks framing. A packet is well framed only when its first two bytes equal COMPRESS_HEADER and
 * its last two equal COMPRESS_TAIL.
 */
package com.sollatix.redesign.bluetooth.char4.lead;

import java.util.Arrays;

/**
 * 各导联模式是否正确的矫正类
 */

public abstract class AbstractLead implements ILead {

    ParseResult parseResult;

    public AbstractLead(ParseResult parseResult) {
        this.parseResult = parseResult;
    }

    public byte[] getHeader(byte[] compressData){
        return new byte[]{compressData[0],compressData[1]};
    }

    public byte[] getTail(byte[] compressData){
        return new byte[]{compressData[compressData.length-2],compressData[compressData.length-1]};
    }

    public boolean isHeadTailRight(byte[] compressData){

       byte[] head = getHeader(compressData);
       byte[] tail = getTail(compressData);

       return Arrays.equals(head, COMPRESS_HEADER) && Arrays.equals(tail, COMPRESS_TAIL);
    }

}
