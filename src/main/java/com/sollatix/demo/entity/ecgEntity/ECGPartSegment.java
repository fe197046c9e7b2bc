/*
 * Data holder for one zipped part of a recorded ECG segment. Rows carry the inherited row id, a
 * link to their segment row (empId), file location and name, owner and device, time span,
 * generation time and two int flags for last part and upload state. Times are kept as strings, so
 * nothing here checks their format or that the start comes before the end. toString prints every
 * field, the inherited id included, for logging.
 */
package com.sollatix.demo.entity.ecgEntity;

/**
 * One part of an ECG segment, zipped for upload (row of part_table).
 */
public class ECGPartSegment extends BaseEntity {

    /** Id of the segment row (data_table) this part belongs to. */
    private long empId;
    /** Path of the zipped part file. */
    private String zipPath;
    /** 1 for the last part of its segment. */
    private int isLast;
    /**
     * The user and device serial are stored again on each part, so a part can be uploaded without
     * reading its segment row.
     */
    private long userId;
    private String deviceSn;
    /**
     * Start and end are free strings and are neither parsed nor compared here.
     */
    private String startTime;
    private String endTime;
    /** When the part file was made. */
    private String generateTime;
    /**
     * Kept apart from zipPath. Nothing here makes sure the name matches the last element of the
     * path.
     */
    private String zipName;
    /** 1 once uploaded. */
    private int isUploaded;

    public long getEmpId() {
        return empId;
    }

    public void setEmpId(long empId) {
        this.empId = empId;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public int getIsLast() {
        return isLast;
    }

    public void setIsLast(int isLast) {
        this.isLast = isLast;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(String generateTime) {
        this.generateTime = generateTime;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    @Override
    public String toString() {
        // Reads the inherited protected id directly. Strings print as "null" when unset.
        return "ECGPartSegment{id=" + id + ", empId=" + empId + ", zipPath=" + zipPath + ", isLast=" + isLast + ", userId=" + userId + ", deviceSn=" + deviceSn + ", startTime=" + startTime + ", endTime=" + endTime + ", generateTime=" + generateTime + ", zipName=" + zipName + ", isUploaded=" + isUploaded + "}";
    }
}
