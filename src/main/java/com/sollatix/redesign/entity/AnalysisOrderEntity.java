/*
 * Holds one analysis order as parsed by Gson from JSON keys given in the SerializedName
 * annotations, and passes it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor move the same 30 fields in one fixed sequence, so the two must stay in
 * lockstep. A second constructor builds an order from a ReportEntity and marks it as diagnosed.
 * getReportIconByOrderType maps the order type name to a drawable. equals and hashCode both cover
 * every field.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;

import java.util.Objects;

/**
 * des:分析单items
 */
public class AnalysisOrderEntity extends FFBaseBean implements Parcelable {
    /**
     * Known values for maOrderProcessStatus (1, 2 and 3). Nothing in this class checks that a
     * parsed or set value is one of them, and the ReportEntity constructor always assigns
     * MA_PROCESS_STATUS_DIAGNOSED.
     */
    public static final int MA_PROCESS_STATUS_ANALYSISING = 1;

    public static final int MA_PROCESS_STATUS_ANALYSISED = 2;

    public static final int MA_PROCESS_STATUS_DIAGNOSED = 3;

    /**
     * Each SerializedName string is the JSON key Gson uses for the field. Renaming the Java field
     * keeps the mapping, but editing the annotation string changes which JSON key fills it.
     */
    @SerializedName("doctor_name")
    private String doctorName;
    @SerializedName("position_name")
    private String positionName;
    @SerializedName("fillin_time")
    private String fillinTime;
    /**
     * The field name starts with a capital letter. Gson still maps it through the company_id key,
     * and it is exposed through getCompanyId and setCompanyId.
     */
    @SerializedName("company_id")
    private int CompanyId;
    @SerializedName("mc_company_name")
    private String companyName;
    @SerializedName("pdf_file_path")
    private String pdfFilePath;
    /**
     * When the JSON has no such key, Gson leaves this at 0, which matches none of the
     * MA_PROCESS_STATUS_* constants.
     */
    @SerializedName("ma_order_process_status")
    private int maOrderProcessStatus;
    @SerializedName("ma_order_status")
    private String maOrderStatus;
    @SerializedName("cust_user_name")
    private String custUserName;
    @SerializedName("max_hr")
    private int maxHr;
    @SerializedName("record_duration")
    private long recordDuration;
    @SerializedName("rep_no")
    private String repNo;
    @SerializedName("ma_order_status_name")
    private String maOrderStatusName;
    @SerializedName("order_id")
    private long orderId;
    @SerializedName("order_conclusion")
    private String orderConclusion;
    @SerializedName("mc_order_status")
    private String mcOrderStatus;
    /**
     * Weight and height are floats, which is why equals compares them with Float.compare instead
     * of ==.
     */
    @SerializedName("cust_user_weight")
    private float custUserWeight;
    @SerializedName("cust_user_height")
    private float custUserHeight;
    @SerializedName("order_time")
    private String orderTime;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("order_type_name")
    private String orderTypeName;
    @SerializedName("pdf_time")
    private String pdfTime;
    @SerializedName("cust_user_gender")
    private int custUserGender;
    @SerializedName("ecg_end_time")
    private String ecgEndTime;
    @SerializedName("ma_order_id")
    private long maOrderId;
    @SerializedName("valid_duration")
    private int validDuration;
    @SerializedName("ecg_start_time")
    private String ecgStartTime;
    @SerializedName("cust_user_age")
    private int custUserAge;
    @SerializedName("min_hr")
    private int minHr;
    @SerializedName("rep_id")
    private long repId;

    /**
     * Rebuilds an instance by reading the 30 fields in exactly the order and types that
     * writeToParcel wrote them. A Parcel carries no field names, so adding, removing or moving a
     * field on only one side shifts every later read, for example making CompanyId read from bytes
     * written as positionName's string.
     */
    protected AnalysisOrderEntity(Parcel in) {
        doctorName = in.readString();
        positionName = in.readString();
        fillinTime = in.readString();
        CompanyId = in.readInt();
        companyName = in.readString();
        pdfFilePath = in.readString();
        maOrderProcessStatus = in.readInt();
        maOrderStatus = in.readString();
        custUserName = in.readString();
        maxHr = in.readInt();
        recordDuration = in.readLong();
        repNo = in.readString();
        maOrderStatusName = in.readString();
        orderId = in.readLong();
        orderConclusion = in.readString();
        mcOrderStatus = in.readString();
        custUserWeight = in.readFloat();
        custUserHeight = in.readFloat();
        orderTime = in.readString();
        userId = in.readInt();
        orderTypeName = in.readString();
        pdfTime = in.readString();
        custUserGender = in.readInt();
        ecgEndTime = in.readString();
        maOrderId = in.readLong();
        validDuration = in.readInt();
        ecgStartTime = in.readString();
        custUserAge = in.readInt();
        minHr = in.readInt();
        repId = in.readLong();
    }

    /**
     * Writes every field in the same sequence the Parcel constructor reads. writeString accepts
     * null and readString returns it as null, so unset strings survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctorName);
        dest.writeString(positionName);
        dest.writeString(fillinTime);
        dest.writeInt(CompanyId);
        dest.writeString(companyName);
        dest.writeString(pdfFilePath);
        dest.writeInt(maOrderProcessStatus);
        dest.writeString(maOrderStatus);
        dest.writeString(custUserName);
        dest.writeInt(maxHr);
        dest.writeLong(recordDuration);
        dest.writeString(repNo);
        dest.writeString(maOrderStatusName);
        dest.writeLong(orderId);
        dest.writeString(orderConclusion);
        dest.writeString(mcOrderStatus);
        dest.writeFloat(custUserWeight);
        dest.writeFloat(custUserHeight);
        dest.writeString(orderTime);
        dest.writeInt(userId);
        dest.writeString(orderTypeName);
        dest.writeString(pdfTime);
        dest.writeInt(custUserGender);
        dest.writeString(ecgEndTime);
        dest.writeLong(maOrderId);
        dest.writeInt(validDuration);
        dest.writeString(ecgStartTime);
        dest.writeInt(custUserAge);
        dest.writeInt(minHr);
        dest.writeLong(repId);
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel instances, for example
     * when reading one back from an Intent extra. newArray lets the framework build typed arrays.
     */
    public static final Creator<AnalysisOrderEntity> CREATOR = new Creator<AnalysisOrderEntity>() {
        @Override
        public AnalysisOrderEntity createFromParcel(Parcel in) {
            return new AnalysisOrderEntity(in);
        }

        @Override
        public AnalysisOrderEntity[] newArray(int size) {
            return new AnalysisOrderEntity[size];
        }
    };

    public int getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(int companyId) {
        CompanyId = companyId;
    }

    public String getPdfFilePath() {
        return pdfFilePath;
    }

    public void setPdfFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    public int getMaOrderProcessStatus() {
        return maOrderProcessStatus;
    }

    public void setMaOrderProcessStatus(int maOrderProcessStatus) {
        this.maOrderProcessStatus = maOrderProcessStatus;
    }

    public String getMaOrderStatus() {
        return maOrderStatus;
    }

    public void setMaOrderStatus(String maOrderStatus) {
        this.maOrderStatus = maOrderStatus;
    }

    public String getCustUserName() {
        return custUserName;
    }

    public void setCustUserName(String custUserName) {
        this.custUserName = custUserName;
    }


    public int getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public String getRepNo() {
        return repNo;
    }

    public void setRepNo(String repNo) {
        this.repNo = repNo;
    }

    public String getMaOrderStatusName() {
        return maOrderStatusName;
    }

    public void setMaOrderStatusName(String maOrderStatusName) {
        this.maOrderStatusName = maOrderStatusName;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderConclusion() {
        return orderConclusion;
    }

    public void setOrderConclusion(String orderConclusion) {
        this.orderConclusion = orderConclusion;
    }

    public String getMcOrderStatus() {
        return mcOrderStatus;
    }

    public void setMcOrderStatus(String mcOrderStatus) {
        this.mcOrderStatus = mcOrderStatus;
    }

    public float getCustUserWeight() {
        return custUserWeight;
    }

    public void setCustUserWeight(float custUserWeight) {
        this.custUserWeight = custUserWeight;
    }

    public float getCustUserHeight() {
        return custUserHeight;
    }

    public void setCustUserHeight(float custUserHeight) {
        this.custUserHeight = custUserHeight;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getOrderTypeName() {
        return orderTypeName;
    }

    public void setOrderTypeName(String orderTypeName) {
        this.orderTypeName = orderTypeName;
    }

    public String getPdfTime() {
        return pdfTime;
    }

    public void setPdfTime(String pdfTime) {
        this.pdfTime = pdfTime;
    }

    public int getCustUserGender() {
        return custUserGender;
    }

    public void setCustUserGender(int custUserGender) {
        this.custUserGender = custUserGender;
    }

    public String getEcgEndTime() {
        return ecgEndTime;
    }

    public void setEcgEndTime(String ecgEndTime) {
        this.ecgEndTime = ecgEndTime;
    }

    public long getMaOrderId() {
        return maOrderId;
    }

    public void setMaOrderId(long maOrderId) {
        this.maOrderId = maOrderId;
    }

    public int getValidDuration() {
        return validDuration;
    }

    public void setValidDuration(int validDuration) {
        this.validDuration = validDuration;
    }

    public String getEcgStartTime() {
        return ecgStartTime;
    }

    public void setEcgStartTime(String ecgStartTime) {
        this.ecgStartTime = ecgStartTime;
    }

    public int getCustUserAge() {
        return custUserAge;
    }

    public void setCustUserAge(int custUserAge) {
        this.custUserAge = custUserAge;
    }


    public int getMinHr() {
        return minHr;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public long getRepId() {
        return repId;
    }

    public void setRepId(long repId) {
        this.repId = repId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getFillinTime() {
        return fillinTime;
    }

    public void setFillinTime(String fillinTime) {
        this.fillinTime = fillinTime;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Copies from the report only its ECG start and end times, PDF path and time, valid and record
     * durations, and report id and number, then sets the status to MA_PROCESS_STATUS_DIAGNOSED.
     * Every other field keeps its Java default. For example, orderId, maOrderId and userId stay 0,
     * and orderTypeName stays null, so getReportIconByOrderType returns the generic icon.
     */
    public AnalysisOrderEntity(ReportEntity reportEntity) {
        ecgEndTime = reportEntity.getEcgEndTime();
        ecgStartTime = reportEntity.getEcgStartTime();
        pdfFilePath = reportEntity.getPdfFilePath();
        pdfTime = reportEntity.getPdfTime();
        validDuration = reportEntity.getValidDuration();
        repId = reportEntity.getRepId();
        repNo = reportEntity.getRepNo();
        recordDuration = reportEntity.getRecordDuration();
        maOrderProcessStatus = MA_PROCESS_STATUS_DIAGNOSED;
        // orderConclusion is set to an empty string rather than left null, so getOrderConclusion
        // returns a non-null value for orders built from a report.
        orderConclusion = "";
    }

    /**
     * Gson uses a no-argument constructor when one exists; fields whose keys are missing from the
     * JSON keep their defaults.
     */
    public AnalysisOrderEntity() {

    }

    /**
     * Returns the icon for the first day count found in orderTypeName, testing 1, 3, 7, 14 and 30
     * days in that order. A null or empty name, or one containing none of them, gets the generic
     * analysis icon. For example, a name containing "7天" returns ic_report_7day. The tests use
     * contains, so "14天" does not match "1天" because its 1 is followed by 4, but "11天" would match
     * "1天".
     */
    public int getReportIconByOrderType() {
        if (TextUtils.isEmpty(orderTypeName)) {
            return R.mipmap.ic_analysis_report;
        } else if (orderTypeName.contains("1天")) {
            return R.mipmap.ic_report_1day;
        } else if (orderTypeName.contains("3天")) {
            return R.mipmap.ic_report_3day;
        } else if (orderTypeName.contains("7天")) {
            return R.mipmap.ic_report_7day;
        } else if (orderTypeName.contains("14天")) {
            return R.mipmap.ic_report_14day;
        } else if (orderTypeName.contains("30天")) {
            return R.mipmap.ic_report_30day;
        } else {
            return R.mipmap.ic_analysis_report;
        }
    }

    /**
     * Two orders are equal only if they are of exactly the same class and all 30 fields match.
     * Because floats go through Float.compare, two NaN weights count as equal while 0.0f and -0.0f
     * do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnalysisOrderEntity that = (AnalysisOrderEntity) o;
        return CompanyId == that.CompanyId &&
                maOrderProcessStatus == that.maOrderProcessStatus &&
                maxHr == that.maxHr &&
                recordDuration == that.recordDuration &&
                orderId == that.orderId &&
                Float.compare(that.custUserWeight, custUserWeight) == 0 &&
                Float.compare(that.custUserHeight, custUserHeight) == 0 &&
                userId == that.userId &&
                custUserGender == that.custUserGender &&
                maOrderId == that.maOrderId &&
                validDuration == that.validDuration &&
                custUserAge == that.custUserAge &&
                minHr == that.minHr &&
                repId == that.repId &&
                Objects.equals(doctorName, that.doctorName) &&
                Objects.equals(positionName, that.positionName) &&
                Objects.equals(fillinTime, that.fillinTime) &&
                Objects.equals(companyName, that.companyName) &&
                Objects.equals(pdfFilePath, that.pdfFilePath) &&
                Objects.equals(maOrderStatus, that.maOrderStatus) &&
                Objects.equals(custUserName, that.custUserName) &&
                Objects.equals(repNo, that.repNo) &&
                Objects.equals(maOrderStatusName, that.maOrderStatusName) &&
                Objects.equals(orderConclusion, that.orderConclusion) &&
                Objects.equals(mcOrderStatus, that.mcOrderStatus) &&
                Objects.equals(orderTime, that.orderTime) &&
                Objects.equals(orderTypeName, that.orderTypeName) &&
                Objects.equals(pdfTime, that.pdfTime) &&
                Objects.equals(ecgEndTime, that.ecgEndTime) &&
                Objects.equals(ecgStartTime, that.ecgStartTime);
    }

    /**
     * Hashes the same 30 fields that equals compares, so equal orders get equal hashes.
     * Objects.hash boxes the floats, and Float.hashCode agrees with Float.compare. Every field has
     * a setter, so changing one after the object is used as a HashSet element or HashMap key
     * changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(doctorName, positionName, fillinTime, CompanyId, companyName,
                pdfFilePath, maOrderProcessStatus, maOrderStatus, custUserName, maxHr,
                recordDuration, repNo, maOrderStatusName, orderId, orderConclusion,
                mcOrderStatus, custUserWeight, custUserHeight, orderTime, userId,
                orderTypeName, pdfTime, custUserGender, ecgEndTime, maOrderId, validDuration,
                ecgStartTime, custUserAge, minHr, repId);
    }

}
