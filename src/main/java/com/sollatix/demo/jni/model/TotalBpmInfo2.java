/*
 * Top-ten tables of extreme rates from native getTotalBpmInfo2. For sinus minimum, sinus maximum,
 * overall minimum and overall maximum, it holds parallel arrays of rates and their positions.
 * toByteList first runs checkValid, which rejects a null array or any length other than
 * BEATRATE_TOP_NUMBER, then writes 40 fixed-size entries, each tagged with a 2-byte code for its
 * table. A null result from toByteList means the arrays failed the check, and the reason has been
 * logged.
 */
package com.sollatix.demo.jni.model;

import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TotalBpmInfo2{
    private static final String TAG = "TotalBpmInfo2";
    /**
     * Sets how many entries each array must hold; checkValid rejects any other length, so the
     * loops in toByteList can index 0 to 9 without going out of bounds.
     */
    private static final int BEATRATE_TOP_NUMBER = 10;

    public int[] minSinusBR;
    public int[] minSinusBRPos;
    public int[] maxSinusBR;
    public int[] maxSinusBRPos;
    public int[] minBR;
    public int[] minBRPos;
    public int[] maxBR;
    public int[] maxBRPos;

    /**
     * Returns null instead of a partial list when any array is missing or the wrong size. Each
     * entry is 8 bytes (2-byte tag, 2-byte rate, 4-byte position), so a valid result is 4 × 10 × 8
     * = 320 bytes.
     */
    public List<Byte> toByteList(){
        if(!checkValid()){ return null;}
        ArrayList<Byte> list = new ArrayList<>();
        for(int i=0;i<BEATRATE_TOP_NUMBER;i++){
            // Tag 170 precedes every sinus-minimum entry, just as 171, 180 and 181 precede the
            // entries of the next three blocks; a reader tells the tables apart by that tag or by
            // the fixed block order.
            BasicObjectConver.intToByte(list,170,2);
            BasicObjectConver.intToByte(list,minSinusBR[i],2);
            BasicObjectConver.intToByte(list,minSinusBRPos[i],4);
        }

        for(int i=0;i<BEATRATE_TOP_NUMBER;i++){
            BasicObjectConver.intToByte(list,171,2);
            BasicObjectConver.intToByte(list,maxSinusBR[i],2);
            BasicObjectConver.intToByte(list,maxSinusBRPos[i],4);
        }

        for(int i=0;i<BEATRATE_TOP_NUMBER;i++){
            BasicObjectConver.intToByte(list,180,2);
            BasicObjectConver.intToByte(list,minBR[i],2);
            BasicObjectConver.intToByte(list,minBRPos[i],4);
        }

        for(int i=0;i<BEATRATE_TOP_NUMBER;i++){
            BasicObjectConver.intToByte(list,181,2);
            BasicObjectConver.intToByte(list,maxBR[i],2);
            BasicObjectConver.intToByte(list,maxBRPos[i],4);
        }

        return list;
    }

    /**
     * Checks for nulls first, in field order, logs an error naming the first null field and stops
     * there, so the length check below can read every array's length.
     */
    private boolean checkValid(){
        if(minSinusBR==null){Logger.e(TAG,"minSinusBR == null"); return false;}
        if(minSinusBRPos==null){Logger.e(TAG,"minSinusBRPos == null"); return false;}
        if(maxSinusBR==null){Logger.e(TAG,"maxSinusBR == null"); return false;}
        if(maxSinusBRPos==null){Logger.e(TAG,"maxSinusBRPos == null"); return false;}

        if(minBR==null){Logger.e(TAG,"minBR == null"); return false;}
        if(minBRPos==null){Logger.e(TAG,"minBRPos == null"); return false;}
        if(maxBR==null){Logger.e(TAG,"maxBR == null"); return false;}
        if(maxBRPos==null){Logger.e(TAG,"maxBRPos == null"); return false;}

        // Every length is compared with minSinusBR.length, which must itself be 10. For example,
        // nine arrays of 10 with maxBRPos of 9 fail here, and every length is logged at warning
        // level.
        if(minSinusBR.length!=BEATRATE_TOP_NUMBER ||
                minSinusBRPos.length!=minSinusBR.length ||
                maxSinusBR.length!=minSinusBR.length ||
                maxSinusBRPos.length!=minSinusBR.length ||
                minBR.length!=minSinusBR.length ||
                minBRPos.length!=minSinusBR.length
                ||
                maxBR.length!=minSinusBR.length ||
                maxBRPos.length!=minSinusBR.length){
                Logger.w(TAG,"invalid length:" +
                        "minSinusBR.length="+minSinusBR.length+
                        ",minSinusBRPos.length="+minSinusBRPos.length+
                        ",maxSinusBR.length="+maxSinusBR.length+
                        ",maxSinusBRPos.length="+maxSinusBRPos.length+
                        ",minBR.length="+minBR.length+
                        ",minBRPos.length="+minBRPos.length+
                        ",maxBR.length="+maxBR.length+
                        ",maxBRPos.length="+maxBRPos.length
                );
                return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "TotalBpmInfo2{" +
                "minSinusBR=" + Arrays.toString(minSinusBR) +
                ", minSinusBRPos=" + Arrays.toString(minSinusBRPos) +
                ", maxSinusBR=" + Arrays.toString(maxSinusBR) +
                ", maxSinusBRPos=" + Arrays.toString(maxSinusBRPos) +
                ", minBR=" + Arrays.toString(minBR) +
                ", minBRPos=" + Arrays.toString(minBRPos) +
                ", maxBR=" + Arrays.toString(maxBR) +
                ", maxBRPos=" + Arrays.toString(maxBRPos) +
                '}';
    }

}
