/*
 * Mutable holder for the metadata of a generated PDF report: counts, status codes, ECG start and
 * end times, a file path and identifiers. It is filled either field by field through the setters
 * or all at once through the 13-argument constructor, and toString renders every field as text. No
 * method checks or converts values, so times stay as strings and statuses stay as plain longs.
 */
package com.sollatix.demo.entity;

public class PdfInfoEntity {

    /**
     * abnNum, confirmStatus, repId, repType and reportStatus are longs with no named values in
     * this class; each defaults to 0.
     */
    private long abnNum;
    private long confirmStatus;
    private String ecgEndTime;
    private String ecgStartTime;
    private String generateTime;
    private String pdfFilePath;
    private String pdfTime;
    private long repId;
    private String repNo;
    private long repType;
    private String reportDate;
    private long reportStatus;
    private String validDuration;

    /**
     * Leaves every string null and every number 0, so an instance can be created first and filled
     * through the setters afterwards.
     */
    public PdfInfoEntity() {
    }

    /**
     * The arguments follow the field declaration order. Several neighbours share a type, such as
     * ecgEndTime and ecgStartTime or pdfFilePath and pdfTime, so swapping two of them still
     * compiles and silently stores each value in the wrong field.
     */
    public PdfInfoEntity(long abnNum, long confirmStatus, String ecgEndTime, String ecgStartTime, String generateTime, String pdfFilePath, String pdfTime, long repId, String repNo, long repType, String reportDate, long reportStatus, String validDuration) {
        this.abnNum = abnNum;
        this.confirmStatus = confirmStatus;
        this.ecgEndTime = ecgEndTime;
        this.ecgStartTime = ecgStartTime;
        this.generateTime = generateTime;
        this.pdfFilePath = pdfFilePath;
        this.pdfTime = pdfTime;
        this.repId = repId;
        this.repNo = repNo;
        this.repType = repType;
        this.reportDate = reportDate;
        this.reportStatus = reportStatus;
        this.validDuration = validDuration;
    }

    public long getAbnNum() {
        return abnNum;
    }

    public void setAbnNum(long abnNum) {
        this.abnNum = abnNum;
    }

    public long getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(long confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getEcgEndTime() {
        return ecgEndTime;
    }

    public void setEcgEndTime(String ecgEndTime) {
        this.ecgEndTime = ecgEndTime;
    }

    public String getEcgStartTime() {
        return ecgStartTime;
    }

    public void setEcgStartTime(String ecgStartTime) {
        this.ecgStartTime = ecgStartTime;
    }

    public String getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(String generateTime) {
        this.generateTime = generateTime;
    }

    public String getPdfFilePath() {
        return pdfFilePath;
    }

    public void setPdfFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    public String getPdfTime() {
        return pdfTime;
    }

    public void setPdfTime(String pdfTime) {
        this.pdfTime = pdfTime;
    }

    public long getRepId() {
        return repId;
    }

    public void setRepId(long repId) {
        this.repId = repId;
    }

    public String getRepNo() {
        return repNo;
    }

    public void setRepNo(String repNo) {
        this.repNo = repNo;
    }

    public long getRepType() {
        return repType;
    }

    public void setRepType(long repType) {
        this.repType = repType;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public long getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(long reportStatus) {
        this.reportStatus = reportStatus;
    }

    public String getValidDuration() {
        return validDuration;
    }

    public void setValidDuration(String validDuration) {
        this.validDuration = validDuration;
    }

    @Override
    public String toString() {
        // Strings appear in single quotes and numbers appear bare. A null pdfFilePath therefore
        // prints as pdfFilePath='null', while a repId of 0 prints as repId=0.
        return "PdfInfoEntity{" +
                "abnNum=" + abnNum +
                ", confirmStatus=" + confirmStatus +
                ", ecgEndTime='" + ecgEndTime + '\'' +
                ", ecgStartTime='" + ecgStartTime + '\'' +
                ", generateTime='" + generateTime + '\'' +
                ", pdfFilePath='" + pdfFilePath + '\'' +
                ", pdfTime='" + pdfTime + '\'' +
                ", repId=" + repId +
                ", repNo='" + repNo + '\'' +
                ", repType=" + repType +
                ", reportDate='" + reportDate + '\'' +
                ", reportStatus=" + reportStatus +
                ", validDuration='" + validDuration + '\'' +
                '}';
    }
}
