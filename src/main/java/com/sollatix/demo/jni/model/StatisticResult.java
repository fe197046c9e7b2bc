/*
 * Groups the three segment results returned together by the native statistic calls.
 */
package com.sollatix.demo.jni.model;

public class StatisticResult {
    public SegInfoResult globalgeminyRslt;
    public SegInfoResult afibRslt;
    public SegInfoResult vfRslt;
}
