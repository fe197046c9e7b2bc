/*
 * Wraps an ECG analysis algorithm behind create, cache, recover, finalize and delete steps, and
 * analyses either a raw sample array or a set of segment files into a MinuteInfo.
 */
package com.sollatix.redesign.bluetooth.char4.alganalyze;

import com.sollatix.demo.jni.model.MinuteInfo;

import java.io.File;

/**
 * 算法的包装类
 */
public interface Alg {

    void onCreate();

    void onFinalizer();

    void onDelete();

    void onCache();

    boolean onRecover();

    String getVersion();

    int getAnaliedFileName();

    void onSaveAnaliedFile(int uploadedFileName_new);

    MinuteInfo analyzeData(short[] ecgDatas,String filterDataAbsPath);

    /**
     * 是否针对每个波形文件在单独计时器中处理峰值检测问题。
     * true:算法单独处理峰值和分析；false：采用算法原来的在特定算法中使用的算法
     */
    boolean isTopSpeedMode();

    MinuteInfo analyzeData(File[] segmentFile);
}
