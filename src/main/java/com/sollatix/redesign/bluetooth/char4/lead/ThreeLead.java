/*
 * Three-lead parser for packets that carry two compressed channel blocks between the header and
 * tail, each block preceded by its own length byte. Validation checks that the two lengths account
 * for every byte. Decompression expands both channels, then derives four more leads sample by
 * sample through LeadCalculateFormula and stores six arrays in the shared ParseResult.
 */
package com.sollatix.redesign.bluetooth.char4.lead;

import com.sollatix.redesign.bluetooth.LeadCalculateFormula;
import com.sollatix.redesign.bluetooth.char4.download.BLEDataDecompressAlgorithm;

import java.util.Arrays;

/**
 * 三导联数据头尾矫正
 */

public class ThreeLead extends AbstractLead{

    public ThreeLead() {
        this(new ParseResult());
    }

    private ThreeLead(ParseResult parseResult) {
        super(parseResult);
    }

    @Override
    public int isCompressedDataValuable(byte[] compressData) {

        int len = compressData.length;
        if(len < 16)
            return 1;

        if(isHeadTailRight(compressData)){
            //len - 6 为两组压缩数据应有的总长度
            int expectedLen = len - 6;
            byte one = compressData[2];
            // A negative first length, which is any byte above 127, is rejected with -1 because it
            // cannot locate the second length byte.
            if(one < 0)
                return -1;

            // The second length byte comes after the two header bytes, the first length byte and
            // the first block, so it sits at index one + 3.
            int two = one + 3;
            //第二组长度字节必须位于尾标志之前
            if(two >= len - 2){
                return 1;
            }
            byte second = compressData[two];
            // Example: len 50 gives expectedLen 44, and lengths 20 and 24 sum to 44, so 0 is returned.
            int lengthSum = compressData[2] + second;

            return lengthSum == expectedLen ? 0 :( lengthSum < expectedLen ? -1 :1 );

        }
        return -2;
    }

    @Override
    public ParseResult decompressData(byte[] compressData) {
        byte dataLen1 = compressData[2];
        byte[] data1 = Arrays.copyOfRange(compressData,3,3+dataLen1);
        short[] val = BLEDataDecompressAlgorithm.phoneDecompressData(data1,parseResult);

        //记录第一组数据的解析结果，与第二组的结果合并
        boolean isA2Over = parseResult.isResult();

        byte[] data2 = Arrays.copyOfRange(compressData,4+dataLen1,compressData.length - 2);
        short[] val2 = BLEDataDecompressAlgorithm.phoneDecompressData(data2,parseResult);

        // The combined flag is true only when both blocks reported success.
        parseResult.setResult( isA2Over && parseResult.isResult());

        // Each derived lead holds 50 samples pre-filled with 0x8000, which is -32768 as a short;
        // positions beyond the shorter channel keep that fill.
        short[] ii = leadValue();
        short[] avr = leadValue();
        short[] avl = leadValue();
        short[] aVF = leadValue();

        int minLen = Math.min(val.length, val2.length);
        for(int i = 0; i < minLen; i++){
            ii[i] = LeadCalculateFormula.transform("3",val[i],val2[i]);
            avr[i] = LeadCalculateFormula.transform("aVR",val[i],val2[i]);
            avl[i] = LeadCalculateFormula.transform("aVL",val[i],val2[i]);
            aVF[i] = LeadCalculateFormula.transform("aVF",val[i],val2[i]);
        }

        // Output order is the two decompressed channels, then the lead from transform "3", then
        // aVL, aVR and aVF, with aVL placed before aVR.
        short[][] result  = new short[6][];
        result[0] = val;
        result[1] = val2;
        result[2] = ii;
        result[3] = avl;
        result[4] = avr;
        result[5] = aVF;
        parseResult.setData(result);
        return parseResult;
    }


    private short[] leadValue(){
        short[] shorts = new short[50];
        Arrays.fill(shorts, (short) 0x8000);
        return shorts;
    }
}
