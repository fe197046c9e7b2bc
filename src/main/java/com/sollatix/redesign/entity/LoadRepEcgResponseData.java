/*
 * Carries one ECG record's identifiers and time strings between Android components by flattening
 * them into a Parcel. writeToParcel writes the seven fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two sequences
 * must change together. Instances are only built from a Parcel here; the setters adjust fields
 * afterwards.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadRepEcgResponseData implements Parcelable {
    private String appGenTime;
    private long ecgId;
    private long appEcgId;
    private String ecgStartTime;
    private String ecgEndTime;
    private long userId;
    private String ecgNo;

    /**
     * Reads strings and longs by position only. Reading a long where a string was written would
     * shift every later field, so this sequence mirrors writeToParcel exactly.
     */
    protected LoadRepEcgResponseData(Parcel in) {
        appGenTime = in.readString();
        ecgId = in.readLong();
        appEcgId = in.readLong();
        ecgStartTime = in.readString();
        ecgEndTime = in.readString();
        userId = in.readLong();
        ecgNo = in.readString();
    }

    /**
     * The framework looks up this public static field by name to rebuild single instances and
     * arrays when unparcelling.
     */
    public static final Creator<LoadRepEcgResponseData> CREATOR = new Creator<LoadRepEcgResponseData>() {
        @Override
        public LoadRepEcgResponseData createFromParcel(Parcel in) {
            return new LoadRepEcgResponseData(in);
        }

        @Override
        public LoadRepEcgResponseData[] newArray(int size) {
            return new LoadRepEcgResponseData[size];
        }
    };

    public String getAppGenTime() {
        return appGenTime;
    }

    public void setAppGenTime(String appGenTime) {
        this.appGenTime = appGenTime;
    }

    public long getEcgId() {
        return ecgId;
    }

    public void setEcgId(long ecgId) {
        this.ecgId = ecgId;
    }

    public long getAppEcgId() {
        return appEcgId;
    }

    public void setAppEcgId(long appEcgId) {
        this.appEcgId = appEcgId;
    }

    public String getEcgStartTime() {
        return ecgStartTime;
    }

    public void setEcgStartTime(String ecgStartTime) {
        this.ecgStartTime = ecgStartTime;
    }

    public String getEcgEndTime() {
        return ecgEndTime;
    }

    public void setEcgEndTime(String ecgEndTime) {
        this.ecgEndTime = ecgEndTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getEcgNo() {
        return ecgNo;
    }

    public void setEcgNo(String ecgNo) {
        this.ecgNo = ecgNo;
    }

    /**
     * flags is ignored and every field is written unconditionally; a null string goes through
     * writeString and comes back from readString as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appGenTime);
        dest.writeLong(ecgId);
        dest.writeLong(appEcgId);
        dest.writeString(ecgStartTime);
        dest.writeString(ecgEndTime);
        dest.writeLong(userId);
        dest.writeString(ecgNo);
    }

    @Override
    public int describeContents() {
        // Zero means none of the contents are file descriptors.
        return 0;
    }


}
