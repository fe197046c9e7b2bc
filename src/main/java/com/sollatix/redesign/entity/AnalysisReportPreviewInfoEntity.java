/*
 * Carries summary values for a report preview: two counts each paired with a string form, plus a
 * company and a doctor. It can be passed between Android components as a Parcelable, with
 * writeToParcel and the Parcel constructor moving the six fields in the same fixed order.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cylatro.foolishframework.base.FFBaseBean;

public class AnalysisReportPreviewInfoEntity extends FFBaseBean implements Parcelable {
    /**
     * Each count has a matching String field. Setting the number never updates its string or the
     * reverse, so callers must keep each pair consistent themselves.
     */
    private long totalRec;
    private String totalRecStr;
    private long totalAna;
    private String totalAnaStr;
    private String company;
    private String doctor;

    public long getTotalRec() {
        return totalRec;
    }

    public void setTotalRec(long totalRec) {
        this.totalRec = totalRec;
    }

    public String getTotalRecStr() {
        return totalRecStr;
    }

    public void setTotalRecStr(String totalRecStr) {
        this.totalRecStr = totalRecStr;
    }

    public long getTotalAna() {
        return totalAna;
    }

    public void setTotalAna(long totalAna) {
        this.totalAna = totalAna;
    }

    public String getTotalAnaStr() {
        return totalAnaStr;
    }

    public void setTotalAnaStr(String totalAnaStr) {
        this.totalAnaStr = totalAnaStr;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    /**
     * Writes the fields in the order totalRec, totalRecStr, totalAna, totalAnaStr, company,
     * doctor. The Parcel constructor must read them back in exactly this order and with the same
     * types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.totalRec);
        dest.writeString(this.totalRecStr);
        dest.writeLong(this.totalAna);
        dest.writeString(this.totalAnaStr);
        dest.writeString(this.company);
        dest.writeString(this.doctor);
    }

    public AnalysisReportPreviewInfoEntity() {
    }

    /**
     * Rebuilds an instance from a Parcel in the order writeToParcel uses; a mismatch would put
     * bytes into the wrong fields.
     */
    protected AnalysisReportPreviewInfoEntity(Parcel in) {
        this.totalRec = in.readLong();
        this.totalRecStr = in.readString();
        this.totalAna = in.readLong();
        this.totalAnaStr = in.readString();
        this.company = in.readString();
        this.doctor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AnalysisReportPreviewInfoEntity> CREATOR = new Parcelable.Creator<AnalysisReportPreviewInfoEntity>() {
        @Override
        public AnalysisReportPreviewInfoEntity createFromParcel(Parcel source) {
            return new AnalysisReportPreviewInfoEntity(source);
        }

        @Override
        public AnalysisReportPreviewInfoEntity[] newArray(int size) {
            return new AnalysisReportPreviewInfoEntity[size];
        }
    };
}
