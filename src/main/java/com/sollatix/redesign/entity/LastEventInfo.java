/*
 * Holds the emergency event from the most recent recording (time, level, record id and event name)
 * and passes it between Android components as a Parcelable. Equality and hashing depend on repDate
 * alone, so two copies of the same event compare equal even when their other fields differ.
 * toString renders the object as indented JSON.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

/**
 * desc  : 查询最后一次采集记录的应急事件信息
 */

public class LastEventInfo implements Parcelable {
    /**
     * "rep_date": "2018-07-02 18:18:02",      <== 事件时间
     "level": 1,                               <== 事件等级
     "rep_id": 5,                              <== 记录ID
     "confirm_event_name": "房颤"               <== 事件描述*/

    private String repDate;
    private int level;
    private int repId;
    private String confirmEventName;

    public LastEventInfo() {

    }

    /**
     * Reads String, int, int, String in the same order that writeToParcel writes them, so the two
     * methods must change together.
     */
    protected LastEventInfo(Parcel in) {
        repDate = in.readString();
        level = in.readInt();
        repId = in.readInt();
        confirmEventName = in.readString();
    }

    public static final Creator<LastEventInfo> CREATOR = new Creator<LastEventInfo>() {
        @Override
        public LastEventInfo createFromParcel(Parcel in) {
            return new LastEventInfo(in);
        }

        @Override
        public LastEventInfo[] newArray(int size) {
            return new LastEventInfo[size];
        }
    };

    public String getRepDate() {
        return repDate;
    }

    public void setRepDate(String repDate) {
        this.repDate = repDate;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRepId() {
        return repId;
    }

    public void setRepId(int repId) {
        this.repId = repId;
    }

    public String getConfirmEventName() {
        return confirmEventName;
    }

    public void setConfirmEventName(String confirmEventName) {
        this.confirmEventName = confirmEventName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        if(obj instanceof LastEventInfo){
            LastEventInfo another = (LastEventInfo) obj;
            // Both repDate values must be non-empty and equal; level, repId and confirmEventName
            // are ignored, so events with the same time count as duplicates.
            return (!TextUtils.isEmpty(repDate) && !TextUtils.isEmpty(another.repDate)) && repDate.equals(another.repDate);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only repDate, in line with equals; a null repDate hashes to 0.
        return repDate == null ? 0 : repDate.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(repDate);
        dest.writeInt(level);
        dest.writeInt(repId);
        dest.writeString(confirmEventName);
    }

    @Override
    public String toString() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(this);
    }
}
