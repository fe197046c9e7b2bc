/*
 * Report summary that can be passed between Android components as a Parcelable. writeToParcel
 * flattens the eleven fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Getters and setters give plain access with no
 * checks. Beat counts are ints, while times and heart rates stay as display strings.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Summary block of a report ("summary" of ReportDataEntity): the recording span, beat counts and
 * heart rates.
 */
public class ReportSummaryEntity implements Parcelable {

    private String beginTime;
    private String endTime;
    /** Recording duration as shown. */
    private String recordTimes;
    /** Analysed duration as shown. */
    private String analysisTimes;
    /** Number of ECG records in the report. */
    private int ecgNums;
    private int beatNum;
    /**
     * The rates are kept as strings, so this class does no arithmetic on them, and an empty or
     * non-numeric value passes through unchanged.
     */
    private String avgRate;
    private String minRate;
    private String maxRate;
    /** Supraventricular ectopic beats. */
    private int sveCount;
    /** Ventricular ectopic beats. */
    private int veCount;

    /**
     * Leaves every string null and every count 0. Parcel writeString and readString carry null, so
     * an empty summary survives a round trip.
     */
    public ReportSummaryEntity() {
    }

    /**
     * Each read must match the write at the same position in writeToParcel: four strings, two
     * ints, three strings, two ints. Any mismatch shifts every later field. A new field has to go
     * in at the same place in both methods.
     */
    protected ReportSummaryEntity(Parcel in) {
        beginTime = in.readString();
        endTime = in.readString();
        recordTimes = in.readString();
        analysisTimes = in.readString();
        ecgNums = in.readInt();
        beatNum = in.readInt();
        avgRate = in.readString();
        minRate = in.readString();
        maxRate = in.readString();
        sveCount = in.readInt();
        veCount = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays when the parcel is
     * read.
     */
    public static final Creator<ReportSummaryEntity> CREATOR = new Creator<ReportSummaryEntity>() {
        @Override
        public ReportSummaryEntity createFromParcel(Parcel in) {
            return new ReportSummaryEntity(in);
        }

        @Override
        public ReportSummaryEntity[] newArray(int size) {
            return new ReportSummaryEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeString(recordTimes);
        dest.writeString(analysisTimes);
        dest.writeInt(ecgNums);
        dest.writeInt(beatNum);
        dest.writeString(avgRate);
        dest.writeString(minRate);
        dest.writeString(maxRate);
        dest.writeInt(sveCount);
        dest.writeInt(veCount);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRecordTimes() {
        return recordTimes;
    }

    public void setRecordTimes(String recordTimes) {
        this.recordTimes = recordTimes;
    }

    public String getAnalysisTimes() {
        return analysisTimes;
    }

    public void setAnalysisTimes(String analysisTimes) {
        this.analysisTimes = analysisTimes;
    }

    public int getEcgNums() {
        return ecgNums;
    }

    public void setEcgNums(int ecgNums) {
        this.ecgNums = ecgNums;
    }

    public int getBeatNum() {
        return beatNum;
    }

    public void setBeatNum(int beatNum) {
        this.beatNum = beatNum;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public void setAvgRate(String avgRate) {
        this.avgRate = avgRate;
    }

    public String getMinRate() {
        return minRate;
    }

    public void setMinRate(String minRate) {
        this.minRate = minRate;
    }

    public String getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(String maxRate) {
        this.maxRate = maxRate;
    }

    public int getSveCount() {
        return sveCount;
    }

    public void setSveCount(int sveCount) {
        this.sveCount = sveCount;
    }

    public int getVeCount() {
        return veCount;
    }

    public void setVeCount(int veCount) {
        this.veCount = veCount;
    }
}
