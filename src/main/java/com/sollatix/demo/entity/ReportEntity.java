/*
 * Holds one report record that arrives as JSON through Gson and moves between Android components
 * as a Parcel. Gson fills each field by its @SerializedName key, and the other fields by their own
 * names under Gson's default naming. A second constructor builds a partial record from an
 * AnalysisOrderEntity. The Parcel constructor and writeToParcel must list the same fields with the
 * same types in the same order, starting with the inherited id, or every later field is read from
 * the wrong position.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.entity.ecgEntity.BaseEntity;
import com.sollatix.redesign.entity.AnalysisOrderEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReportEntity extends BaseEntity implements Parcelable {
    /**
     * SOURCE retention drops this marker after compilation and it lists no values, so reportStatus
     * is a plain int. The constants below are the named states, spaced ten apart.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status{}
    public static final int STATUS_NOT_CREATE = 0; //未创建
    public static final int STATUS_CREATING = 10; //创建中
    public static final int STATUS_NOT_DOWNLOAD = 20; //未下载
    public static final int STATUS_DOWNLOADING = 30; //下载中
    public static final int STATUS_DOWNLOADED = 40; //已下载

    /**
     * Like Status, this marker exists only at source level, and repType holds a plain int. Its
     * default of 0 matches neither constant below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type{}
    public static final int REPORT_TYPE_DOCTOR = 1; //医生报告
    public static final int REPORT_TYPE_AI = 2; //智能报告



    @SerializedName("pdf_time")
    private String pdfTime;

    @SerializedName("pdf_file_path")
    private String pdfFilePath;

    @SerializedName("ecg_end_time")
    private String ecgEndTime;

    @SerializedName("rep_no")
    private String repNo;

    @SerializedName("ecg_start_time")
    private String ecgStartTime;

    @SerializedName("report_date")
    private String reportDate;

    @SerializedName("abn_num")
    private int abnNum;

    @SerializedName("report_status")
    private int reportStatus;

    @SerializedName("age")
    private int age;

    /**
     * repId is a long on both the Gson side and the Parcel side, so ids beyond the int range
     * survive a round trip.
     */
    @SerializedName("rep_id")
    private long repId;

    private String anaConclusion;

    private long confirmStatus;

    private String confirmTime;

    private String doctorConclusion;

    private long doctorUserId;

    private String generateTime;

    /**
     * maxHr, minHr and their times are kept as strings as received, and nothing in this class
     * parses them into numbers.
     */
    private String maxHr;

    private String maxHrTime;

    private String minHr;

    private String minHrTime;

    @SerializedName("rep_type")
    private int repType;

    private long userId;

    @SerializedName("valid_duration")
    private int validDuration;

    private String reportFile;

    /**
     * These three underscored fields have no annotation, so their JSON keys are the underscored
     * names exactly as written.
     */
    private String ana_app_ver;

    private String app_alg_ver;

    private String app_ver;

    @SerializedName("record_duration")
    private long recordDuration;

    /**
     * isConfirmBad is the one method here that interprets this value.
     */
    private int level;   //报告等级

    @SerializedName("screen_event_names")
    private String screenEventNames;//筛查事件名称

    @SerializedName("screen_event_num")
    private int screenEventNum;//筛查事件数量

    public ReportEntity() {
    }

    /**
     * Copies nine fields from the order, and reportDate takes the order's getEcgStartTime value
     * rather than a separate date. Every other field keeps its default, so reportStatus is 0,
     * which equals STATUS_NOT_CREATE, and repType is 0, which matches neither type constant.
     */
    public ReportEntity(AnalysisOrderEntity order){
        this.validDuration = order.getValidDuration();
        this.ecgEndTime = order.getEcgEndTime();
        this.ecgStartTime = order.getEcgStartTime();
        this.pdfFilePath = order.getPdfFilePath();
        this.pdfTime = order.getPdfTime();
        this.repNo = order.getRepNo();
        this.repId = order.getRepId();
        this.recordDuration = order.getRecordDuration();
        this.reportDate = order.getEcgStartTime();
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, with one typed call per
     * field. Inserting, removing or retyping a field on one side only shifts every later read. A
     * string written as null comes back as null.
     */
    protected ReportEntity(Parcel in) {
        // id is inherited from BaseEntity, and it comes first on both sides.
        id = in.readLong();
        pdfTime = in.readString();
        pdfFilePath = in.readString();
        ecgEndTime = in.readString();
        repNo = in.readString();
        ecgStartTime = in.readString();
        reportDate = in.readString();
        abnNum = in.readInt();
        reportStatus = in.readInt();
        age = in.readInt();
        repId = in.readLong();
        anaConclusion = in.readString();
        // confirmStatus and doctorUserId are longs, so readLong here must match the writeLong
        // calls.
        confirmStatus = in.readLong();
        confirmTime = in.readString();
        doctorConclusion = in.readString();
        doctorUserId = in.readLong();
        generateTime = in.readString();
        maxHr = in.readString();
        maxHrTime = in.readString();
        minHr = in.readString();
        minHrTime = in.readString();
        repType = in.readInt();
        userId = in.readLong();
        validDuration = in.readInt();
        reportFile = in.readString();
        ana_app_ver = in.readString();
        app_alg_ver = in.readString();
        app_ver = in.readString();
        recordDuration = in.readLong();
        level = in.readInt();
        screenEventNames = in.readString();
        screenEventNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(pdfTime);
        parcel.writeString(pdfFilePath);
        parcel.writeString(ecgEndTime);
        parcel.writeString(repNo);
        parcel.writeString(ecgStartTime);
        parcel.writeString(reportDate);
        parcel.writeInt(abnNum);
        parcel.writeInt(reportStatus);
        parcel.writeInt(age);
        parcel.writeLong(repId);
        parcel.writeString(anaConclusion);
        parcel.writeLong(confirmStatus);
        parcel.writeString(confirmTime);
        parcel.writeString(doctorConclusion);
        parcel.writeLong(doctorUserId);
        parcel.writeString(generateTime);
        parcel.writeString(maxHr);
        parcel.writeString(maxHrTime);
        parcel.writeString(minHr);
        parcel.writeString(minHrTime);
        parcel.writeInt(repType);
        parcel.writeLong(userId);
        parcel.writeInt(validDuration);
        parcel.writeString(reportFile);
        parcel.writeString(ana_app_ver);
        parcel.writeString(app_alg_ver);
        parcel.writeString(app_ver);
        parcel.writeLong(recordDuration);
        parcel.writeInt(level);
        parcel.writeString(screenEventNames);
        parcel.writeInt(screenEventNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the object,
     * so the field must keep that name.
     */
    public static final Creator<ReportEntity> CREATOR = new Creator<ReportEntity>() {
        @Override
        public ReportEntity createFromParcel(Parcel in) {
            return new ReportEntity(in);
        }

        @Override
        public ReportEntity[] newArray(int size) {
            return new ReportEntity[size];
        }
    };

    public String getAna_app_ver() {
        return ana_app_ver;
    }

    public void setAna_app_ver(String ana_app_ver) {
        this.ana_app_ver = ana_app_ver;
    }

    public String getApp_alg_ver() {
        return app_alg_ver;
    }

    public void setApp_alg_ver(String app_alg_ver) {
        this.app_alg_ver = app_alg_ver;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getPdfTime() {
        return pdfTime;
    }

    public void setPdfTime(String pdfTime) {
        this.pdfTime = pdfTime;
    }

    public String getPdfFilePath() {
        return pdfFilePath;
    }

    public void setPdfFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    public String getEcgEndTime() {
        return ecgEndTime;
    }

    public void setEcgEndTime(String ecgEndTime) {
        this.ecgEndTime = ecgEndTime;
    }

    public String getRepNo() {
        return repNo;
    }

    public void setRepNo(String repNo) {
        this.repNo = repNo;
    }

    public String getEcgStartTime() {
        return ecgStartTime;
    }

    public void setEcgStartTime(String ecgStartTime) {
        this.ecgStartTime = ecgStartTime;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public int getAbnNum() {
        return abnNum;
    }

    public void setAbnNum(int abnNum) {
        this.abnNum = abnNum;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getRepId() {
        return repId;
    }

    public void setRepId(long repId) {
        this.repId = repId;
    }

    public String getAnaConclusion() {
        return anaConclusion;
    }

    public void setAnaConclusion(String anaConclusion) {
        this.anaConclusion = anaConclusion;
    }

    /**
     * confirmStatus is a long, while level is an int. isConfirmBad reads level, not this field.
     */
    public long getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(long confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getDoctorConclusion() {
        return doctorConclusion;
    }

    public void setDoctorConclusion(String doctorConclusion) {
        this.doctorConclusion = doctorConclusion;
    }

    public long getDoctorUserId() {
        return doctorUserId;
    }

    public void setDoctorUserId(long doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public String getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(String generateTime) {
        this.generateTime = generateTime;
    }

    public String getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(String maxHr) {
        this.maxHr = maxHr;
    }

    public String getMaxHrTime() {
        return maxHrTime;
    }

    public void setMaxHrTime(String maxHrTime) {
        this.maxHrTime = maxHrTime;
    }

    public String getMinHr() {
        return minHr;
    }

    public void setMinHr(String minHr) {
        this.minHr = minHr;
    }

    public String getMinHrTime() {
        return minHrTime;
    }

    public void setMinHrTime(String minHrTime) {
        this.minHrTime = minHrTime;
    }

    public int getRepType() {
        return repType;
    }

    public void setRepType(int repType) {
        this.repType = repType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getValidDuration() {
        return validDuration;
    }

    public void setValidDuration(int validDuration) {
        this.validDuration = validDuration;
    }

    public String getReportFile() {
        return reportFile;
    }

    public void setReportFile(String reportFile) {
        this.reportFile = reportFile;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getScreenEventNames() {
        return screenEventNames;
    }

    public void setScreenEventNames(String screenEventNames) {
        this.screenEventNames = screenEventNames;
    }

    public int getScreenEventNum() {
        return screenEventNum;
    }

    public void setScreenEventNum(int screenEventNum) {
        this.screenEventNum = screenEventNum;
    }

    /**
     * 心电师是否确认报告结果异常
     */
    public boolean isConfirmBad(){
        // Returns true only when level is exactly 3, and any other level, including the default 0,
        // gives false.
        return level == 3;
    }
}
