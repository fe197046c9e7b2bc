/*
 * Server-side recording summary read through Gson, adding an analysis id, the local id, heart-rate
 * extremes, a generation type and a file status to the fields of ECGData. It inherits the
 * newest-first ordering and the duration calculation from ECGData.
 */
package com.sollatix.demo.entity.ecgEntity;

import com.google.gson.annotations.SerializedName;

public class NetECGSegmentData extends ECGData {

    /**
     * Mapped from ana_id and separate from the inherited serverEcgId, which comes from ecg_id.
     */
    @SerializedName("ana_id")
    private long anaId;

    /**
     * 本地ID
     */
    @SerializedName("app_ecg_id")
    private long appECGId;

    /**
     * 最大心率
     */
    @SerializedName("max_hr")
    private int maxHeartRate;

    /**
     * 最小心率
     */
    @SerializedName("min_hr")
    private int minHeartRate;


    /**
     * 生成状态
     */
    @SerializedName("generate_type")
    private int generateType;


    /**
     * 数据文件状态
     */
    @SerializedName("data_file_status")
    private int uploadstatus;

    public long getAppECGId() {
        return appECGId;
    }

    public void setAppECGId(long appECGId) {
        this.appECGId = appECGId;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }


    public int getGenerateType() {
        return generateType;
    }

    public void setGenerateType(int generateType) {
        this.generateType = generateType;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public long getAnaId() {
        return anaId;
    }

    public void setAnaId(long anaId) {
        this.anaId = anaId;
    }

    /**
     * Named uploadstatus but filled from the JSON key data_file_status, so renaming the field does
     * not change the JSON key.
     */
    public int getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(int uploadstatus) {
        this.uploadstatus = uploadstatus;
    }
}
