/*
 * Declares the Java side of a native ECG and PPG analysis library, and every method is a static
 * native call. The instantiate methods create objects in native memory and return their address as
 * a long handle. Later calls take that handle back, and dataAnalysis takes an array of handles.
 * finalizer releases a handle given an algorithm type code. Results come back as ints or as the
 * jni.model objects, which are passed in as arguments or returned.
 */
package com.sollatix.demo.jni;

import com.sollatix.demo.jni.model.AlgInfo;
import com.sollatix.demo.jni.model.BpmInfo;
import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.jni.model.SegInfoResult;
import com.sollatix.demo.jni.model.StatisticResult;
import com.sollatix.demo.jni.model.TotalBpmInfo;
import com.sollatix.demo.jni.model.TotalBpmInfo2;

/**
 * Holds no state; every member is static, so no instance is needed.
 */
public class NativeLibrary
{
    /**
     * Runs once when the class is initialized, so the shared library is loaded before any native
     * method here is bound; if it cannot be found, loadLibrary throws UnsatisfiedLinkError and the
     * class cannot be used.
     */
    static
    {
       System.loadLibrary("NativeLibrary");
    }

    // 初始化心动原始数据对象，返回对象地址
    public static native long instantiateEcgInfo();
    // 初始化PPG数据对象，返回对象地址
    public static native long instantiatePPG();
    // 初始化PPG和心电原始数据对象，返回对象地址
    public static native long instantiatePPGEcgInfo();
    // 新增oBeyondBDACEx对象或者修改参数，返回地址
    public static native long instantiateBeyondBDAC(int order, int mlength);
    // 全部算法前置指标计算（下位机用）
    public static native int dataAnalysis(long[] address, ECGInfo ecginfo, Record record, double[] dataIn);
    // 全部算法前置指标计算，ppg版本（下位机用）
    public static native int ppgDataAnalysis(double data, long[] address, ECGInfo ecginfo, Record record);
    // 从内存中释放算法对象（oBeyondBDACEx，oEcgInfo等）
    public static native void  finalizer(long Address, int AlgType);
    // 后置分析函数
    public static native MinuteInfo analyseData(long address, short[] data_zip, double[] data_time, int mode);
    // 计算单分钟脉率和心率统计，PPG版本
    public static native StatisticResult getPPGStatisticResult(long address, int BEPos,
                                                            int BLength, short type, short Bpm, byte afFlag);
     // 计算单分钟脉率和心率统计，心电版本
    public static native StatisticResult getStatisticResult(long address, int BEPos, int BLength, short type,
                                                              int BELength, short Bpm, byte afFlag);
    //读取白天过渡文件名称
    public static native int getAnaliedFileName(long address);
    //获取maxBR，minBR，maxSinuBR，minSinuBR的首尾值(可以看作获取在小时数据的累加值)
    public static native TotalBpmInfo getTotalBpmInfo(long address);
    //获取maxBR，minBR，maxSinuBR，minSinuBR的前10个最大值及其对应的位置
    public static native TotalBpmInfo2 getTotalBpmInfo2(long address);
    //获得房颤/房扑的一些统计信息
    public static native SegInfoResult getBeatAfibRslt(long address);
    //获取EDRBR(已BDAC算法获取)
    public static native int getEdrBr(long address, int intensitivenoise);
    //获取滑动平均后的实时心率
    public static native BpmInfo getMinuteBpmInfo(long address);
    //实时存储算法缓冲区参数，供冲突恢复使用
    public static native void saveRealTimeBeyondBDAC(long address, String absPath);
    //获取需要预先显示多长时间的原始数据才能正常显示
    public static native int getPreWatchLength(long address);
    /*
    告警分析(对于上位机app)；
    参数：c.R, c.type, c.rrAbnormalState, c.rrAbnormalStatePos, c.bitrigeminy, c.VFFlag, rrLongPause
    * */
    public static native int getAlarmEvent(long address, int r_flag, int match, short rrAbnormalState, int rrAbnormalStatePos, short bitrigeminy, byte vfFlag, int rrLongPause);
    //获取BDAC的版本号
    public static native String getBDACVersion();
    //从文件恢复实时算法缓冲区参数
    public static native int setRealTimeBeyondBDAC(long address, String absPath);
    //前一天深夜重置EDR和BDAC的2个标志位
    public static native int dailyResetBDAC(long address, int datanumberPerMin);
    //设置离线处理后的数据文件名场景
    public static native void setAnaliedFileName(long address, int sceneType);
    //重置EDR的参数
    public static native void resetBR(long address);
    /**
     * Returns the running data-point and RR totals for the algorithm object at the given address,
     * packed as an AlgInfo.
     */
    public static native AlgInfo getCurAlgInfo(long address);
}
