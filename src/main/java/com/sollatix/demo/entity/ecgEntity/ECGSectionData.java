/*
 * Stored slice of a recording, locating its data by start address, linking to its owning piece by
 * empId, and carrying per-slice beat, irregular-pulse, noise and analysis figures.
 * ECGSegmentData.fetchDBDataSegments loads these through the local database manager and keeps them
 * as an array. Only accessors are defined, and no setter checks its value.
 */
package com.sollatix.demo.entity.ecgEntity;

public class ECGSectionData extends BaseEntity {

    /**
     * 测量数据段落始址
     */
    private int startAddress;

    /**
     * 所属的ecg片段
     */
    private long empId;

    /**
     * 该点触发时间
     */
    private int startTimestamp;

    /**
     * 时长
     */
    private int duration;

    private int dataNumber;

    /**
     * 心跳数
     */
    private int heartBeatNum;

    /**
     * 不规则脉搏数量
     */
    private int abnormalCount;

    /**
     * 原始文件的存放路径
     */
    private String originPath;

    /**
     * 噪点率
     */
    private int noiseRate;

    /**
     * Plain int that the setter accepts unchecked; the constants below give 0 and 1, while
     * ECGSegmentData defines its own ANALYZED as 2, so the two classes' constants must not be
     * mixed.
     */
    private int hasAnalyzed;

    /**
     * 未分析完毕
     */
    public static final int ANALYZEIDEL=0;

    /**
     * 分析完毕
     */
    public static final int ANALYZED=1;

    public int getAbnormalCount() {
        return abnormalCount;
    }

    public void setAbnormalCount(int abnormalCount) {
        this.abnormalCount = abnormalCount;
    }

    public long getEmpId() {
        return empId;
    }

    public void setEmpId(long empId) {
        this.empId = empId;
    }

    public int getHeartBeatNum() {
        return heartBeatNum;
    }

    public void setHeartBeatNum(int heartBeatNum) {
        this.heartBeatNum = heartBeatNum;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(int startAddress) {
        this.startAddress = startAddress;
    }

    public int getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * An int, unlike the long start time in ECGData, so copying between the two needs a cast.
     */
    public void setStartTimestamp(int startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public int getDataNumber() {
        return dataNumber;
    }

    public void setDataNumber(int dataNumber) {
        this.dataNumber = dataNumber;
    }

    public int getNoiseRate() {
        return noiseRate;
    }

    public void setNoiseRate(int noiseRate) {
        this.noiseRate = noiseRate;
    }

    public int getHasAnalyzed() {
        return hasAnalyzed;
    }

    public void setHasAnalyzed(int hasAnalyzed) {
        this.hasAnalyzed = hasAnalyzed;
    }
}
