/*
 * Statistics for one segment as returned inside StatisticResult or by native getBeatAfibRslt: type
 * and flag codes, rate summaries, and begin, end and extreme-rate positions.
 */
package com.sollatix.demo.jni.model;

public class SegInfoResult {
    public int segType; //分块类型、例如:60、80、100对应 房扑、房颤、房性早搏...
    public int segFlag;//分块类型、0:Continue;1:below;2:up
    public int segMeanBR;//平均心率
    public int segMaxBR;//个数最多的心率值
    public int segMinBR;//数量第二多的心率值
    /**
     * Both position fields start at 0 explicitly, the same as the Java default; toString leaves
     * them out.
     */
    public int segMaxBRPos = 0;
    public int segMinBRPos = 0;
    public int segBEPos;
    public int segBeginPos;
    public int segEndPos;

    @Override
    public String toString() {
        return "SegInfoResult{" +
                "segType=" + segType +
                ", segFlag=" + segFlag +
                ", segMeanBR=" + segMeanBR +
                ", segMaxBR=" + segMaxBR +
                ", segMinBR=" + segMinBR +
                ", segBEPos=" + segBEPos +
                ", segBeginPos=" + segBeginPos +
                ", segEndPos=" + segEndPos +
                '}';
    }
}
