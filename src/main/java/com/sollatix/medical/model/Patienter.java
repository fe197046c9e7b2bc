/*
 * Carries a patient's name, bed and session identifiers between Android components as a
 * Parcelable, with toString giving pretty-printed JSON through Gson. Three constructors cover the
 * empty case, name plus bed, and name plus medicalId plus bed, and every other field is set
 * through setters. medicalId, deviceSn and deviceMac are marked deprecated yet remain in the
 * Parcel format and the accessors.
 */
package com.sollatix.medical.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 患者
 */
public class Patienter implements Parcelable {
    private String name;
    /**
     * Deprecated fields are still written and read, so removing one means changing both Parcel
     * methods together.
     */
    @Deprecated
    private String medicalId;
    private String bedId;
    @Deprecated
    private String deviceSn;
    private String channelId;
    private String recId;
    @Deprecated
    private String deviceMac;

    public Patienter() {
    }

    /**
     * Leaves medicalId, channelId, recId and the device fields null.
     */
    public Patienter(String name, String bedId) {
        this.name = name;
        this.bedId = bedId;
    }

    public Patienter(String name, String medicalId, String bedId) {
        this.name = name;
        this.medicalId = medicalId;
        this.bedId = bedId;
    }

    /**
     * Must read in the order writeToParcel writes: name, medicalId, bedId, deviceSn, channelId,
     * recId, deviceMac; any mismatch shifts values into the wrong fields.
     */
    protected Patienter(Parcel in) {
        name = in.readString();
        medicalId = in.readString();
        bedId = in.readString();
        deviceSn = in.readString();
        channelId = in.readString();
        recId = in.readString();
        deviceMac = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields round-trip as null.
        dest.writeString(name);
        dest.writeString(medicalId);
        dest.writeString(bedId);
        dest.writeString(deviceSn);
        dest.writeString(channelId);
        dest.writeString(recId);
        dest.writeString(deviceMac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Patienter> CREATOR = new Creator<Patienter>() {
        @Override
        public Patienter createFromParcel(Parcel in) {
            return new Patienter(in);
        }

        @Override
        public Patienter[] newArray(int size) {
            return new Patienter[size];
        }
    };

    @Override
    public String toString() {
        // Builds a new Gson on each call, and null fields are omitted because serializeNulls is
        // not enabled.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMedicalId() {
        return medicalId;
    }

    public void setMedicalId(String medicalId) {
        this.medicalId = medicalId;
    }

    public String getBedId() {
        return bedId;
    }

    public void setBedId(String bedId) {
        this.bedId = bedId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
}
