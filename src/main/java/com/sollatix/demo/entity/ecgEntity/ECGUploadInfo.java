/*
 * Progress record for uploading one split file, linking the local upload row, the user and the
 * server ECG id with the bytes sent so far and the total length. Gson exchanges the progress
 * fields under the keys offset, totalLength and needBr instead of their field names.
 */
package com.sollatix.demo.entity.ecgEntity;

import com.google.gson.annotations.SerializedName;

public class ECGUploadInfo extends BaseEntity {

    /**
     * 本地数据库表“文件上传记录”里的ID
     */
    private long localSegmentId;

    private long userId;

    /**
     * 片段分割文件路径
     */
    private String filePath;

    /**
     * 服务器ECG ID
     */
    private long ecgId;

    /**
     * 上传进度
     */
    @SerializedName("offset")
    private long writtenBytes;

    /**
     * 文件总长度
     */
    @SerializedName("totalLength")
    private long contentLength;

    /**
     * 是否已上传完成
     */
    private boolean isUploadComplted;

    /**
     * Sent and read as needBr; stored as given, and nothing in this class reads it.
     */
    @SerializedName("needBr")
    private boolean needBreak;

    public ECGUploadInfo() {
        // Sets the id inherited from BaseEntity to -1 on creation, so a new record does not start
        // with the default 0.
        id = -1;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getLocalSegmentId() {
        return localSegmentId;
    }

    public void setLocalSegmentId(long localSegmentId) {
        this.localSegmentId = localSegmentId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getWrittenBytes() {
        return writtenBytes;
    }

    /**
     * Not checked against contentLength; for example 512 written of 2048 total means a quarter has
     * been sent.
     */
    public void setWrittenBytes(long writtenBytes) {
        this.writtenBytes = writtenBytes;
    }

    /**
     * With no SerializedName on the field, Gson uses the key isUploadComplted for it.
     */
    public boolean isUploadComplted() {
        return isUploadComplted;
    }

    public void setUploadComplted(boolean uploadComplted) {
        isUploadComplted = uploadComplted;
    }

    public boolean isNeedBreak() {
        return needBreak;
    }

    public void setNeedBreak(boolean needBreak) {
        this.needBreak = needBreak;
    }

    public long getEcgId() {
        return ecgId;
    }

    public void setEcgId(long ecgId) {
        this.ecgId = ecgId;
    }

}
