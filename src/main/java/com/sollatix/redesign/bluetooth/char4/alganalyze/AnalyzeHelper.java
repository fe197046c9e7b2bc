/*
 * Packs ECG analysis results into byte lists and classifies numeric rhythm type codes. Each record
 * method hands a fixed sequence of values to BasicObjectConver.intToByte with a width per field,
 * so the call order and widths in each method set the layout a reader of the list must follow. The
 * is* predicates test a type code against fixed sets of constants or literals. SegInfo is the
 * mutable holder that recordSegInfos writes out.
 */
package com.sollatix.redesign.bluetooth.char4.alganalyze;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;

import java.util.List;

public final class AnalyzeHelper {


    public static final float kECG_DefaultSampleRate = 250.0f;

    //房颤
    public static final int AFIB = 200;
    //室颤
    public static final int VFIB = 202;

    //未检测到QRS的波形
    public static final int NOTQRS = 0;
    //RR长间歇
    private static final int R_RlongPulse = 42;
    public static final int _1_5_TILL_2_SECOND = 54;
    public static final int _2_TILL_BIGGER_SECOND = 55;
    //连续室性二联律 v = Vbigeminy
    private static final int Vbigeminy = 100;
    private static final int APCbigeminy = 150;
    //连续室性三联律 v = Vtrigeminy
    private static final int Vtrigeminy = 101;
    private static final int APCtrigeminy = 151;
    private static final int APCTachycardia = 153;
    private static final int VTachycardia = 103;
    //心动过缓
    private static final int SinusBradycardia = 50;
    //心动过速(竇性頻數)
    private static final int SinusTachycardia = 51;



    /**
     * Writes avg, min and max in that order, each with width 2; the order must stay fixed for the
     * list to be read back field by field.
     */
    public static void recordBpmInfos(List<Byte> bpmData,int avgBPM,int minBPM,int maxBPM) {
        BasicObjectConver.intToByte(bpmData,avgBPM,2);
        BasicObjectConver.intToByte(bpmData,minBPM,2);
        BasicObjectConver.intToByte(bpmData,maxBPM,2);
    }

    /**
     * An index of zero or below is only reported to the crash service as a caught exception, so
     * all six fields are still written: width 4 for the index, then 2 for each of the other five,
     * 14 in total.
     */
    public static void recordCardiacInfos(List<Byte> cardiacData, int index, int type,int bitrigeminytype,int vfFlag,int matchgroup,int GroupType ) {
        if(index <=0 ) {
            CrashReport.postCatchedException(new CardiacInfoIndexException(BLEProcessHelper.getAccountInfo() + "算法分析心博信息下标位置异常:index = " + index));
        }
        BasicObjectConver.intToByte(cardiacData, index, 4);
        BasicObjectConver.intToByte(cardiacData, type, 2);
        BasicObjectConver.intToByte(cardiacData, bitrigeminytype, 2);
        BasicObjectConver.intToByte(cardiacData, vfFlag, 2);
        BasicObjectConver.intToByte(cardiacData, matchgroup, 2);
        BasicObjectConver.intToByte(cardiacData, GroupType, 2);
    }

    /**
     * Both bounds use width 4, so each noise interval takes 8 in total.
     */
    public static void recordNoiseInfo(List<Byte> noiseData, int start, int end) {
        BasicObjectConver.intToByte(noiseData, start, 4);
        BasicObjectConver.intToByte(noiseData, end, 4);
    }

    /**
     * Skips only when both positions are zero, so a SegInfo with just one zero position is still
     * written. A fresh SegInfo has every field at 0 and is skipped until a position is set. The
     * written widths sum to 24.
     */
    public static void recordSegInfos(List<Byte> SegInfoData, SegInfo segInfo) {
        if(segInfo.segBeginPos == 0x0 && segInfo.segEndPos == 0x0) {
            return;
        }
        BasicObjectConver.intToByte(SegInfoData, segInfo.type, 2);
        BasicObjectConver.intToByte(SegInfoData, segInfo.segBeginPos, 4);
        BasicObjectConver.intToByte(SegInfoData, segInfo.segEndPos, 4);
        BasicObjectConver.intToByte(SegInfoData, segInfo.meanSegBR,2);
        BasicObjectConver.intToByte(SegInfoData, segInfo.minSegBR,2);
        BasicObjectConver.intToByte(SegInfoData, segInfo.minSegBRPos,4);
        BasicObjectConver.intToByte(SegInfoData, segInfo.maxSegBR,2);
        BasicObjectConver.intToByte(SegInfoData, segInfo.maxSegBRPos,4);
    }

    /**
     * True for the six codes 100, 101, 103, 150, 151 and 153; the codes tested by
     * isCoupletOrTripletOrRRLongPause and isLAbnormal give false.
     */
    public static boolean isSAbnormal(int type) {
        return   (type == APCbigeminy || type == APCtrigeminy || type == Vbigeminy || type == Vtrigeminy || type == APCTachycardia || type == VTachycardia);
    }

    /**
     * Matches four literal codes plus R_RlongPulse (42); none of them overlaps the sets of
     * isSAbnormal or isLAbnormal.
     */
    public static boolean isCoupletOrTripletOrRRLongPause(int type) {
        return (type == 152 || type == 154 ||type == 104 ||type == 102 || type == R_RlongPulse) ;
    }

    public static boolean isLAbnormal(int type) {
        return (type == SinusBradycardia || type == SinusTachycardia);
    }

    /**
     * Used only as the payload passed to CrashReport in recordCardiacInfos; it is never thrown.
     */
    private final static class CardiacInfoIndexException extends Exception {
        public CardiacInfoIndexException(String msg) {
            super(msg);
        }
    }

    /**
     * Extends Throwable directly, so a catch of Exception does not catch it.
     */
    public static final class SegInfoSaveException extends Throwable {
        public SegInfoSaveException(String msg) {
            super(msg);
        }
    }

    public final static class SegInfo {
        public int type = 0;
        public int segBeginPos = 0;
        public int segEndPos = 0;
        public int meanSegBR = 0;
        public int minSegBR = 0;
        public int minSegBRPos = 0;
        public int maxSegBR = 0;
        public int maxSegBRPos = 0;


        @Override
        public String toString() {
            return "SegInfo{" +
                    "type=" + type +
                    ", segBeginPos=" + segBeginPos +
                    ", segEndPos=" + segEndPos +
                    ", meanSegBR=" + meanSegBR +
                    ", minSegBR=" + minSegBR +
                    ", minSegBRPos=" + minSegBRPos +
                    ", maxSegBR=" + maxSegBR +
                    ", maxSegBRPos=" + maxSegBRPos +
                    '}';
        }
    }

}
