/*
 * Per-minute result returned by native analyseData. It holds counts and rate as ints, the two
 * cumulative bpm tables, and several byte-list channels. Both query methods decode fixed-size
 * records from a segment list with BasicObjectConver.bytesToInt. They read begin from bytes 2-5
 * and end from bytes 6-9 of each record, and the AF check also reads a type code from bytes 0-1.
 */
package com.sollatix.demo.jni.model;

import com.sollatix.demo.utils.BasicObjectConver;

import java.util.List;

public class MinuteInfo {
    public int lAbnormalCount;
    public int sAbnormalCount;
    public int noiseRate;
    public int bpm;
    public boolean needUploadRRLongPause;

    public TotalBpmInfo totalBpmInfo;
    public TotalBpmInfo2 totalBpmInfo2;

    public List<Byte> cardiacData;
    public List<Byte> noiseData;
    public List<Byte> secondNoiseData;
    public List<Byte> qtcData;
    public List<Integer> templateData;
    public List<Byte> bpmData;
    public List<Byte> segInfoData;//AL+CF+VF
    public List<Byte> rrSegInfoData;
    public List<Byte> vfSegInfoData;
    public List<Byte> weakSignalData;

    //判定检测是否有RR间期统计事件，持续长度不小于duration/4时返回true
    public boolean hasRRAIEvent(int duration) {
        // Needs at least one whole 14-byte record; a null or shorter list means no event.
        if (rrSegInfoData == null || rrSegInfoData.size() < 14)
            return false;

        int length = rrSegInfoData.size();
        // Steps one 14-byte record at a time, so the list length must be a multiple of 14;
        // otherwise subList throws on the last partial record.
        for (int i = 0; i < length; i += 14) {
            int begin = BasicObjectConver.bytesToInt(rrSegInfoData.subList(i + 2, i + 6));
            int end = BasicObjectConver.bytesToInt(rrSegInfoData.subList(i + 6, i + 10));
            // duration / 4 is integer division: a duration of 60000 needs a span of at least
            // 15000, while a duration of 3 gives 0, so any record with end >= begin counts.
            if (end - begin >= duration / 4) {
                return true;
            }
        }
        return false;
    }

    //判定检测是否有房颤AF事件（分钟内有房颤事件），返回值表示事件发生的位置，没有则返回-1
    public int hasAFAIEvent() {
        // Each record here is 24 bytes; a null list or one with fewer bytes returns -1.
        if (vfSegInfoData == null || vfSegInfoData.size() < 24)
            return -1;

        int length = vfSegInfoData.size();
        // Same whole-record rule as above, with a 24-byte step.
        for (int i = 0; i < length; i += 24) {
            int af_al_cf = BasicObjectConver.bytesToInt(vfSegInfoData.subList(i, i + 2));
            int begin = BasicObjectConver.bytesToInt(vfSegInfoData.subList(i + 2, i + 6));
            int end = BasicObjectConver.bytesToInt(vfSegInfoData.subList(i + 6, i + 10));
            if (af_al_cf == 200) {   //类型为房颤
                int segLen = 0;
                // With end 0 the length is measured up to totalBpmInfo.dataNumberTotal, so
                // totalBpmInfo must be non-null. For example, begin 100000 and dataNumberTotal
                // 140000 give 40000, which meets the 30000 threshold and returns 100000.
                if (end == 0) {
                    segLen = totalBpmInfo.dataNumberTotal - begin;
                } else
                    segLen = (end - begin);
                // Returns the begin of the first qualifying record, so later ones are not
                // reported.
                if (segLen >= 30000)
                    return begin;
            }
        }
        return -1;
    }


}
