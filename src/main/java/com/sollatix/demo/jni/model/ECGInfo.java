/*
 * Per-beat analysis record that is passed to native dataAnalysis together with a Record. Its
 * public fields carry beat positions, timing, classification, and noise and arrhythmia flags.
 * RealtimeDataComputor.getAlarmEvent reads R, type, rrAbnormalState, rrAbnormalStatePos,
 * bitrigeminy and VFFlag from it. toString prints every field for logs.
 */
package com.sollatix.demo.jni.model;

import com.sollatix.demo.utils.log.Logger;

public class ECGInfo {
    public int R;           // R 波峰所在的点,全局唯一不重复
    public int match;      //类型
    public int submatch;  //子类型
    public int breathRate; //经BDAC计算，平滑过的呼吸率；
    /**
     * Defaults to -1000 rather than 0; every other field starts at its Java default.
     */
    public short Rdelay = -1000; //QRS波中R与传入数据的延迟
    public short Q,S; //Q,S波的坐标
    public short RR;  //以2000Hz折算的RR间期（单位：原始数据点的数量）
    public short beatBegin, beatEnd; //节拍
    public short QRSBegin, QRSEnd;    //QRS波起止
    public short bitrigeminy; //二联律/三联律
    public byte segmentBE;     //用于判定当前点在哪一块内部
    public int type ; //判定类型:正常、噪声、干扰、正逆代等
    public byte NoiseFlag;   //噪声标志
    public byte PeakAdhesion;//峰粘连标志
    public byte afFlag;      //房颤标志
    public byte VFFlag;      //室颤/扑标志
    public short rrAbnormalState;//RR间期异常状态
    public int rrAbnormalStatePos;//RR间期异常状态的位置


    @Override
    public String toString() {
        return "ECGInfo{" +
                "R=" + R +
                ", match=" + match +
                ", submatch=" + submatch +
                ", breathRate=" + breathRate +
                ", Rdelay=" + Rdelay +
                ", Q=" + Q +
                ", S=" + S +
                ", RR=" + RR +
                ", beatBegin=" + beatBegin +
                ", beatEnd=" + beatEnd +
                ", QRSBegin=" + QRSBegin +
                ", QRSEnd=" + QRSEnd +
                ", bitrigeminy=" + bitrigeminy +
                ", segmentBE=" + segmentBE +
                ", type=" + type +
                ", NoiseFlag=" + NoiseFlag +
                ", PeakAdhesion=" + PeakAdhesion +
                ", afFlag=" + afFlag +
                ", VFFlag=" + VFFlag +
                ",rrAbnormalState="+rrAbnormalState+
                ",rrAbnormalStatePos="+rrAbnormalStatePos+
                "}";
    }

    /**
     * Releases nothing; it only logs a verbose message when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.v("finalize","finalize() called");
    }
}
