/*
 * Result of native getMinuteBpmInfo: minimum and maximum rate plus the running RR sum and count.
 */
package com.sollatix.demo.jni.model;

public class BpmInfo {
    public int maxBR;
    public int minBR;
    public long rrSumTotal;//已换算成原始数据（2000Hz)的个数；
    public int rrNumberTotal;
}
