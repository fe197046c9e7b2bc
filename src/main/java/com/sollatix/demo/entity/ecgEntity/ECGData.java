/*
 * Heart-recording summary exchanged as JSON through Gson, where each SerializedName maps a
 * snake_case key to a field, and fields without one use their Java field name. It holds
 * measurement times, heart-rate figures, device and version data, and derives the duration from
 * the two timestamps. Instances sort newest first through compareTo. ECGSegmentData and
 * NetECGSegmentData extend it with local-storage and server-side fields, so both inherit this
 * mapping, ordering and duration.
 */
package com.sollatix.demo.entity.ecgEntity;

import com.google.gson.annotations.SerializedName;

/**
 * 心电数据
 */

public class ECGData extends BaseEntity implements Comparable<ECGData> {
    /**
     * 平均心率
     */
    @SerializedName("avg_hr")
    private int avgBpm;
    /**
     * 不规则脉率数目
     */
    @SerializedName("abn_num")
    private int abnormalCount;
    @SerializedName("user_id")
    private long userId;
    /**
     * 设备编号
     */
    @SerializedName("mach_sn")
    private String deviceSn;

    /**
     * 测量的开始时间（Unix时间戳）
     */
    @SerializedName("ecg_start_time")
    private long startTimestamp;

    /**
     * 测量的停止时间（Unix时间戳）
     */
    @SerializedName("ecg_end_time")
    private long stopTimestamp;

    /**
     * 结束原因
     */
    @SerializedName("segment_type")
    private int completedCause;

    /**
     * 服务器端 ID
     */
    @SerializedName("ecg_id")
    private long serverEcgId;

    @SerializedName("wave_filter")
    private String waveFilter;
    /**
     * 是否已标注好点
     */
    @SerializedName("anno_index_based")
    private boolean annoIndexBased;

    /**
     * app的算法版本
     */
    private String appAlgVer;

    /**
     * app下载的版本
     */
    @SerializedName("ana_app_ver")
    private String appVer;

    /**
     * app上传的版本
     */
    @SerializedName("app_ver")
    private String uploadAppVer;


    /**
     * No SerializedName, so Gson reads and writes it under the key fdataTxt, the same as appAlgVer
     * above uses its own field name.
     */
    private int fdataTxt;

    public int getAvgBpm() {
        return avgBpm;
    }

    public void setAvgBpm(int avgBpm) {
        this.avgBpm = avgBpm;
    }

    public int getAbnormalCount() {
        return abnormalCount;
    }

    public void setAbnormalCount(int abnormalCount) {
        this.abnormalCount = abnormalCount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getStopTimestamp() {
        return stopTimestamp;
    }

    public void setStopTimestamp(long stopTimestamp) {
        this.stopTimestamp = stopTimestamp;
    }

    /**
     * 测量总时长
     */
    public long getDuration() {
        // Uses the same unit as the two timestamps: a start of 1000 and a stop of 1600 give 600.
        // Nothing checks that stop follows start, so a stop left at 0 gives a negative duration.
        return stopTimestamp - startTimestamp;
    }

    public int getCompletedCause() {
        return completedCause;
    }

    public void setCompletedCause(int completedCause) {
        this.completedCause = completedCause;
    }

    /**
     * 按开始时间逆序
     */
    @Override
    public int compareTo(ECGData o2) {
        // Subtracts this start from the other's, so the later start sorts first: this at 100 and
        // o2 at 200 give 100, a positive result that places this after o2 when a list is sorted.
        return (int) (o2.startTimestamp - startTimestamp);
    }

    public long getServerEcgId() {
        return serverEcgId;
    }

    public void setServerEcgId(long serverEcgId) {
        this.serverEcgId = serverEcgId;
    }

    public String getWaveFilter() {
        return waveFilter;
    }

    public void setWaveFilter(String waveFilter) {
        this.waveFilter = waveFilter;
    }

    public boolean isAnnoIndexBased() {
        return annoIndexBased;
    }

    public void setAnnoIndexBased(boolean annoIndexBased) {
        this.annoIndexBased = annoIndexBased;
    }

    public String getAppAlgVer() {
        return appAlgVer;
    }

    public void setAppAlgVer(String appAlgVer) {
        this.appAlgVer = appAlgVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getUploadAppVer() {
        return uploadAppVer;
    }

    public void setUploadAppVer(String uploadAppVer) {
        this.uploadAppVer = uploadAppVer;
    }

    public int getFdataTxt() {
        return fdataTxt;
    }

    public void setFdataTxt(int fdataTxt) {
        this.fdataTxt = fdataTxt;
    }
}
