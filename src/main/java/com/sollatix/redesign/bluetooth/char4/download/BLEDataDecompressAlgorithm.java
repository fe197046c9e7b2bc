/*
 * Decodes one delta-compressed ECG package into numOfDataPerPackage shorts. The package starts
 * with the first sample as a big-endian 16-bit value, followed by a big-endian 16-bit field width.
 * After that comes an MSB-first bit stream of 49 fields, each made of one sign bit and width-1
 * magnitude bits. The current bit offset decides whether a field is read from one, two or three
 * bytes. Any failed check refills the whole array with Short.MAX_VALUE and sets the parse result
 * to false.
 */
package com.sollatix.redesign.bluetooth.char4.download;

import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.lead.ParseResult;

import java.util.Arrays;

public class BLEDataDecompressAlgorithm {

	
	/**
	 * Samples per package: the first is taken as is and the other 49 are rebuilt from deltas. This
	 * value fixes the length of the returned array.
	 */
	public final static int numOfDataPerPackage = 50;
	
	public static short[] phoneDecompressData(byte[] temp, ParseResult parseResult){
		
        parseResult.init();
        
		int byteSize = temp.length;
        boolean outOfBounds = false;
        short[] ecgDecompressedData = new short[numOfDataPerPackage];
        Arrays.fill(ecgDecompressedData,Short.MAX_VALUE);
        
        int ecgDecompressedDataIndex = 1;

        // Builds (temp[0] << 8) | (temp[1] & 0xff) by ANDing the shifted high byte (low half
        // filled with ones) with the sign-extended low byte (high half filled with ones). For
        // bytes 0x01 and 0x80 this gives 0x01ff & 0xff80 = 0x0180. Input shorter than four bytes
        // throws ArrayIndexOutOfBoundsException here.
        short tempTemp = temp[0];
        tempTemp <<= 8;
        tempTemp |= 0xff;
        short ecgDecompressedCurrentData = (short) (tempTemp & 0xffff);//first data: 2 byte
        tempTemp = temp[1];
        tempTemp |= 0xff00;
        ecgDecompressedCurrentData &= tempTemp;
        ecgDecompressedData[0] = ecgDecompressedCurrentData;
        
        // Bytes 2 and 3 give the field width in the same big-endian way. The bit stream then
        // starts at byte 4 with bit offset 0.
        short byteStreamIndex = 2;
        tempTemp = temp[byteStreamIndex];
        tempTemp <<= 8;
        tempTemp |= 0xff;
        short numberOfBits = (short) (tempTemp & 0xffff);//第3/4 byte:每个压缩数据所占的bit数(1个符号位+差值位)
        byteStreamIndex+=1;
        tempTemp = temp[byteStreamIndex];
        tempTemp |= 0xff00;
        numberOfBits &= tempTemp & 0xffff;
        byteStreamIndex+=1;
        int maxData = 0;
        int dataToDecompress,dataToDecompress2;
        short directDecompression;
        short byteIndex = 0;
        short temporaryInt16_1 = 0;

        // Bit position of the next field inside temp[byteStreamIndex], counted from the most
        // significant bit (0) to the least significant (7).
        int localBitIndexInTheByteToDecompress = 0;
        int currentNumberOfDecompressedBits;
        
        while(ecgDecompressedDataIndex < numOfDataPerPackage){
        	// 每个数据:1个符号位 + (numberOfBits-1)个差值位,按其跨越的字节数分三种情况
            if(localBitIndexInTheByteToDecompress+numberOfBits>16){
                // The field reaches a third byte, so indices byteStreamIndex to byteStreamIndex+2
                // must all exist. For example, offset 6 with width 12 covers bits 6 to 17 of a
                // 24-bit window.
                if(byteStreamIndex>=byteSize-2){
                    outOfBounds = true;
                    break;
                }
                byteIndex = (short)temp[byteStreamIndex];
                byteIndex &= 0xff;
                byteStreamIndex+=1;
                directDecompression = byteIndex;
                // Clears every bit ahead of the offset, then the shift below moves the bit at the
                // offset down to position 0. The result is 0 or 1, the sign of the delta.
                for( currentNumberOfDecompressedBits = 0; currentNumberOfDecompressedBits < localBitIndexInTheByteToDecompress; currentNumberOfDecompressedBits+=1){
                    directDecompression &= (short)(~(0x001 << (7 - currentNumberOfDecompressedBits)));
                    directDecompression = (short)( (0xffff & directDecompression));
                }
                directDecompression = (short)(((0xffff & directDecompression) >> (7 - localBitIndexInTheByteToDecompress)));

                // Packs the three bytes into the top 24 bits of an int using the same
                // fill-with-ones-then-AND method, giving b0<<24 | b1<<16 | b2<<8.
                dataToDecompress = ((temp[byteStreamIndex]&0xff)<<16) | 0xff00ff00;
                dataToDecompress &= (byteIndex << 24) | 0xffff00;
                byteStreamIndex+=1;
                dataToDecompress &= ((temp[byteStreamIndex]&0xff)<<8) | 0xffff0000;//first 3byte 1-8 9-16 17-24
                // Shifting left by offset+1 drops earlier bits and the sign bit, and the unsigned
                // right shift keeps the top width-1 bits. With offset 6 and width 12 this is << 7
                // then >>> 21, an 11-bit magnitude. byteStreamIndex now points at the third byte,
                // which can still hold unread bits.
                dataToDecompress = dataToDecompress << (localBitIndexInTheByteToDecompress+1);
                dataToDecompress = dataToDecompress >>> (32-(numberOfBits-1));//32-(6-1)
                dataToDecompress &= 0xffff;

                if (dataToDecompress > maxData){
                    maxData = dataToDecompress;
                }
                // Sign 0 adds the magnitude to the previous sample and sign 1 subtracts it. The
                // result is cast to short, so it wraps on 16-bit overflow.
                if (directDecompression == 0) {
                    ecgDecompressedData[ecgDecompressedDataIndex] = (short) (ecgDecompressedData[ecgDecompressedDataIndex - 1] + dataToDecompress);
                } else if (directDecompression == 1) {
                    ecgDecompressedData[ecgDecompressedDataIndex] = (short) (ecgDecompressedData[ecgDecompressedDataIndex - 1] - dataToDecompress);
                }

            }else if(localBitIndexInTheByteToDecompress + numberOfBits > 8){
                // The field spans two bytes, so index byteStreamIndex+1 must exist.
                if(byteStreamIndex>=byteSize-1){
                    outOfBounds = true;
                    break;
                }
                byteIndex = (short)temp[byteStreamIndex];
                byteIndex &= 0xff;
                byteStreamIndex+=1;
                directDecompression = byteIndex;
                directDecompression &= 0xffff;
                for(currentNumberOfDecompressedBits = 0; currentNumberOfDecompressedBits < localBitIndexInTheByteToDecompress; currentNumberOfDecompressedBits++){
                    directDecompression &= 0xffff;
                     directDecompression &= (short) ( ~(0x001 << (7 - currentNumberOfDecompressedBits)) );
                }
                directDecompression &= 0xffff;
                directDecompression >>= (7 - localBitIndexInTheByteToDecompress);
                
                // Forms the 16-bit window b0<<8 | b1; the & 0xffff after the left shift discards
                // bits pushed above 16, including any sign extension from b0. With offset 3 and
                // width 8 the steps are << 4 then >> 9, leaving 7 bits.
                temporaryInt16_1 = byteIndex;
                temporaryInt16_1<<=8;//first byte
                
                dataToDecompress = temp[byteStreamIndex]&0xff;
                dataToDecompress|=temporaryInt16_1;//2byte

                dataToDecompress <<= (localBitIndexInTheByteToDecompress+1);
                dataToDecompress &= 0xffff;
                dataToDecompress >>= (16-(numberOfBits-1));
                dataToDecompress &= 0xffff;

                if(dataToDecompress > maxData){
                	maxData = dataToDecompress;
                }
                if(directDecompression == 0){
                	ecgDecompressedData[ecgDecompressedDataIndex] = (short)(ecgDecompressedData[ecgDecompressedDataIndex-1]+dataToDecompress);
                }else if(directDecompression == 1){
                	ecgDecompressedData[ecgDecompressedDataIndex] = (short)(ecgDecompressedData[ecgDecompressedDataIndex-1]-dataToDecompress);
                }
            }else{
                // The whole field lies in the current byte, so only that byte is read and the
                // index is not advanced inside this branch.
                if(byteStreamIndex>=byteSize){
                    outOfBounds = true;
                    break;
                }
                directDecompression = temp[byteStreamIndex];
                directDecompression &= 0xff;
                byteIndex = directDecompression;
                for(currentNumberOfDecompressedBits = 0; currentNumberOfDecompressedBits < localBitIndexInTheByteToDecompress; currentNumberOfDecompressedBits++){
                	directDecompression &= 0xffff;
                	directDecompression &= (short)( ~(0x001 << (7 - currentNumberOfDecompressedBits))) ;
                }
                byteIndex = (byte)(byteIndex & 0xff);
                directDecompression &= 0xffff;
                directDecompression >>= (7 - localBitIndexInTheByteToDecompress);

                dataToDecompress2 = (byte)byteIndex;
                dataToDecompress2 &= 0xff;
                // Same extraction within 8 bits. With offset 2 and width 4 it does << 3, masks to
                // a byte, then >> 5, leaving a 3-bit magnitude.
                dataToDecompress2 <<= (localBitIndexInTheByteToDecompress+1);
                dataToDecompress2 &= 0xff;
                dataToDecompress2 >>= (8-(numberOfBits-1));
                dataToDecompress2 &= 0xff;
                if(dataToDecompress2 > maxData){
                	maxData = dataToDecompress2;
                }
                if(directDecompression == 0){
                	ecgDecompressedData[ecgDecompressedDataIndex] = (short)(ecgDecompressedData[ecgDecompressedDataIndex-1]+dataToDecompress2);
                }else if(directDecompression == 1){
                	ecgDecompressedData[ecgDecompressedDataIndex] = (short)(ecgDecompressedData[ecgDecompressedDataIndex-1]-dataToDecompress2);
                }

            }

            // A new offset of 0 means the byte holding the field's last bit is used up, so the
            // index moves past it. For example, offset 6 with width 12 ends at offset 2 in the
            // third byte, which stays current.
            localBitIndexInTheByteToDecompress = (short)((localBitIndexInTheByteToDecompress + numberOfBits) % 8);
            if(localBitIndexInTheByteToDecompress == 0){
                byteStreamIndex+=1;
            }
            ecgDecompressedDataIndex+=1;
        }
        
        if(outOfBounds){
        	Arrays.fill(ecgDecompressedData,Short.MAX_VALUE);
        	parseResult.setResult(false);
        	Logger.w("BLEDataDecompressAlgorithm","[解压缩异常]4:outOfBounds");
        	return ecgDecompressedData;
        }

        // Leftover input is rejected: the index must end on the last byte (partly used) or one
        // past it (every byte used exactly).
        if(byteStreamIndex<byteSize-1){
        	Arrays.fill(ecgDecompressedData,Short.MAX_VALUE);
        	parseResult.setResult(false);
        	Logger.w("BLEDataDecompressAlgorithm","[解压缩异常]5:byteStreamIndex < byteSize-1");
        	return ecgDecompressedData;
        }
        
        int calculatedNumberOfBits = 0;
        boolean flagCalculatedNumberOfBits = false;
        // 最大差值所需的bit数应等于numberOfBits-1
        for(currentNumberOfDecompressedBits = 0x0000; currentNumberOfDecompressedBits<=0x0010;currentNumberOfDecompressedBits++){
            if(maxData<=((0x0001<<currentNumberOfDecompressedBits)-0x0001)){
                calculatedNumberOfBits = currentNumberOfDecompressedBits & 0xffff;
                flagCalculatedNumberOfBits = true;
                break;
            }
        }

        if(!flagCalculatedNumberOfBits){
        	Arrays.fill(ecgDecompressedData,Short.MAX_VALUE);
        	parseResult.setResult(false);
        	Logger.w("BLEDataDecompressAlgorithm","[解压缩异常]6:!foundBits");
        	return ecgDecompressedData;
        }
        // A declared width that is too large fails here as well as one that is too small. This
        // branch does not return early; it falls through to the return with the array already
        // refilled.
        if (calculatedNumberOfBits != (numberOfBits - 1)){//6-1
        	Arrays.fill(ecgDecompressedData,Short.MAX_VALUE);
        	parseResult.setResult(false);
        	Logger.w("BLEDataDecompressAlgorithm","[解压缩异常]7:calculatedNumberOfBits != numberOfBits-1");
        }
        
        return ecgDecompressedData;
	}
	
}
