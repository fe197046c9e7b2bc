/*
 * Holds one PPG measurement record (start and end times, a list of heart-rate samples, symptom
 * text, scene code, user id and beat counts) and carries it between screens as a Parcelable.
 * PPGRecordSQLManager reads the getters to build a table row, storing the heart-rate list through
 * getHeartRateString, and fills a new instance through the setters when querying. PPGActivity
 * sends a finished record as an Intent extra, which goes through writeToParcel and CREATOR. The
 * parcel constructor must read the fields in the same order that writeToParcel writes them.
 */
package com.sollatix.redesign.zxLab.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollatix.demo.entity.ecgEntity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class PPGRecordEntity extends BaseEntity implements Parcelable {

    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 结束时间
     */
    private long endTime;
    /**
     * 心率
     */
    private List<Integer> heartRate;

    /**
     * 症状
     */
    private String symptom;
    /**
     * 场景
     */
    private int scene;

    /**
     * 用户id
     */
    private long userId;

    /**
     * 心跳次数
     */
    private int heartBeatCount;
    /**
     * 异常心跳次数
     */
    private int abnormalCount;

    /**
     * Used by the SQL manager, which fills every field through setters after construction.
     */
    public PPGRecordEntity() {
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<Integer> getHeartRate() {
        return heartRate;
    }

    /**
     * Joins the samples with commas for the heart_rate column: [72, 75, 80] builds "72,75,80," and
     * the substring up to the last comma gives "72,75,80". A null or empty list returns "" early,
     * which also keeps lastIndexOf from returning -1 and making substring throw.
     */
    public String getHeartRateString() {

        if (heartRate == null || heartRate.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (Integer integer : heartRate) {
            stringBuilder.append(integer);
            stringBuilder.append(",");
        }

        return stringBuilder.substring(0, stringBuilder.lastIndexOf(","));
    }

    public void setHeartRate(List<Integer> heartRate) {
        this.heartRate = heartRate;
    }


    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    public int getHeartBeatCount() {
        return heartBeatCount;
    }

    public void setHeartBeatCount(int heartBeatCount) {
        this.heartBeatCount = heartBeatCount;
    }

    public int getAbnormalCount() {
        return abnormalCount;
    }

    public void setAbnormalCount(int abnormalCount) {
        this.abnormalCount = abnormalCount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eight fields declared here in a fixed order; nothing inherited from BaseEntity is
     * written or read by this pair.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeList(this.heartRate);
        dest.writeString(this.symptom);
        dest.writeInt(this.scene);
        dest.writeLong(this.userId);
        dest.writeInt(this.heartBeatCount);
        dest.writeInt(this.abnormalCount);
    }

    /**
     * Reads back in exactly the order of writeToParcel. Swapping two reads would shift values
     * between fields of the same type, such as the longs startTime, endTime and userId. heartRate
     * is always a fresh ArrayList that readList fills.
     */
    protected PPGRecordEntity(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.heartRate = new ArrayList<Integer>();
        in.readList(this.heartRate, Integer.class.getClassLoader());
        this.symptom = in.readString();
        this.scene = in.readInt();
        this.userId = in.readLong();
        this.heartBeatCount = in.readInt();
        this.abnormalCount = in.readInt();
    }

    public static final Creator<PPGRecordEntity> CREATOR = new Creator<PPGRecordEntity>() {
        @Override
        public PPGRecordEntity createFromParcel(Parcel source) {
            return new PPGRecordEntity(source);
        }

        @Override
        public PPGRecordEntity[] newArray(int size) {
            return new PPGRecordEntity[size];
        }
    };

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PPGRecordEntity{");
        sb.append("startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        // Prints the sample count, not the values, and 0 when the list is null.
        sb.append(", heartRate=").append(heartRate == null ? 0 : heartRate.size());
        sb.append(", symptom='").append(symptom).append('\'');
        sb.append(", scene=").append(scene);
        sb.append(", userId=").append(userId);
        sb.append(", heartBeatCount=").append(heartBeatCount);
        sb.append(", abnormalCount=").append(abnormalCount);
        sb.append('}');
        return sb.toString();
    }
}
