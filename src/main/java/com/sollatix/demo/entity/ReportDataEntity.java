/*
 * Wraps the report summary that JSON delivers under the key "summary", and passes it between
 * Android components as a Parcelable. toString gives the Gson JSON of the wrapper.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ReportDataEntity implements Parcelable {

    @SerializedName("summary")
    private ReportSummaryEntity reportSummary;

    public ReportSummaryEntity getReportSummary() {
        return reportSummary;
    }

    public void setReportSummary(ReportSummaryEntity reportSummary) {
        this.reportSummary = reportSummary;
    }

    @Override
    public String toString() {
        // A default Gson omits null fields, so a wrapper without a summary prints as {}.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The single field goes out through writeParcelable and comes back through readParcelable with
     * the summary's class loader; a null summary comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.reportSummary, flags);
    }

    public ReportDataEntity() {
    }

    protected ReportDataEntity(Parcel in) {
        this.reportSummary = in.readParcelable(ReportSummaryEntity.class.getClassLoader());
    }

    public static final Creator<ReportDataEntity> CREATOR = new Creator<ReportDataEntity>() {
        @Override
        public ReportDataEntity createFromParcel(Parcel source) {
            return new ReportDataEntity(source);
        }

        @Override
        public ReportDataEntity[] newArray(int size) {
            return new ReportDataEntity[size];
        }
    };
}
