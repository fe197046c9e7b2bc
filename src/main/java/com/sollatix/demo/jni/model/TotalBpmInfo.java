/*
 * Cumulative extreme-rate table from native code: minimum and maximum overall and sinus rates,
 * each with its position, plus data counters. toByteList serializes only the eight rate and
 * position fields, so the counters are left out.
 */
package com.sollatix.demo.jni.model;

import com.sollatix.demo.utils.BasicObjectConver;

import java.util.ArrayList;
import java.util.List;

public class TotalBpmInfo {
    public int minBR;
    public int minBRPos;
    public int maxBR;
    public int maxBRPos;
    public int minSinusBR;
    public int minSinusBRPos;
    public int maxSinusBR;
    public int maxSinusBRPos;
    /**
     * Left out of both toString and toByteList.
     */
    @Deprecated
    public int dataNumber;
    public int dataNumberTotal;
    public int dataNumberDailyOffset;

    /**
     * Writes sinus minimum, sinus maximum, overall minimum, then overall maximum. Each rate takes
     * 2 bytes and each position 4, giving 4 × 6 = 24 bytes, which is why the list is presized to
     * 24. Byte order within each value is whatever BasicObjectConver.intToByte produces.
     */
    public List<Byte> toByteList(){
        ArrayList<Byte> list = new ArrayList<>(24);

        BasicObjectConver.intToByte(list,minSinusBR,2);
        BasicObjectConver.intToByte(list,minSinusBRPos,4);
        BasicObjectConver.intToByte(list,maxSinusBR,2);
        BasicObjectConver.intToByte(list,maxSinusBRPos,4);

        BasicObjectConver.intToByte(list,minBR,2);
        BasicObjectConver.intToByte(list,minBRPos,4);
        BasicObjectConver.intToByte(list,maxBR,2);
        BasicObjectConver.intToByte(list,maxBRPos,4);


        return list;
    }

    @Override
    public String toString() {
        return "TotalBpmInfo{" +
                "minSinusBR=" + minSinusBR +
                ", minSinusBRPos=" + minSinusBRPos +
                ", maxSinusBR=" + maxSinusBR +
                ", maxSinusBRPos=" + maxSinusBRPos +
                ", minBR=" + minBR +
                ", minBRPos=" + minBRPos +
                ", maxBR=" + maxBR +
                ", maxBRPos=" + maxBRPos +
                ", dataNumberTotal=" + dataNumberTotal +
                ", dataNumberDailyOffset=" + dataNumberDailyOffset +
                '}';
    }
}
