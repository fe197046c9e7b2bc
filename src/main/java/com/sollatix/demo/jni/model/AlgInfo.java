/*
 * Plain result object for native getCurAlgInfo, holding running data-point and RR-interval totals;
 * toString prints all four fields for logging.
 */
package com.sollatix.demo.jni.model;

public class AlgInfo {
    public int dataNumberTotal;
    public int dataNumber;
    public long RRSumTotal;
    public int RRNumberTotal;
    @Override
    public String toString() {
        return "AlgInfo{" +
                "dataNumberTotal=" + dataNumberTotal +
                ", dataNumber=" + dataNumber +
                ", RRSumTotal=" + RRSumTotal +
                ", RRNumberTotal=" + RRNumberTotal +
                '}';
    }
}
