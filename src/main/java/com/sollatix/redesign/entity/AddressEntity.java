/*
 * Holds an address record of eight string fields and one int flag, extending FFBaseBean. The class
 * is Parcelable: writeToParcel writes the strings and then the int in a fixed order, and the
 * Parcel constructor reads them back in that same order. Gson maps the JSON key areaName onto the
 * area field.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;

public class AddressEntity extends FFBaseBean implements Parcelable {

    private String addrId;
    private String consigneeName;
    private String consigneePhone;
    /**
     * Gson reads and writes this field under the key areaName, so renaming the Java field does not
     * change the JSON name.
     */
    @SerializedName("areaName")
    private String area;            //省市区
    private String nodeFullName;
    private String areaId;          //省市区对应的id
    private String consigneeAddr;   //收货人地址详情
    private String postCode;
    /**
     * Kept as an int rather than a boolean; this class only copies the value and gives no meaning
     * to particular numbers.
     */
    private int    isDefault;

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    public String getConsigneeAddr() {
        return consigneeAddr;
    }

    public void setConsigneeAddr(String consigneeAddr) {
        this.consigneeAddr = consigneeAddr;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /**
     * Despite the boolean-style name, this returns the raw int flag, so callers must compare it
     * with a number.
     */
    public int isDefault() {
        return isDefault;
    }

    public void setDefault(int aDefault) {
        isDefault = aDefault;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getNodeFullName() {
        return nodeFullName;
    }

    public void setNodeFullName(String nodeFullName) {
        this.nodeFullName = nodeFullName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout: addrId through postCode as strings, then isDefault
        // as an int. The Parcel constructor must read in exactly this sequence.
        dest.writeString(this.addrId);
        dest.writeString(this.consigneeName);
        dest.writeString(this.consigneePhone);
        dest.writeString(this.area);
        dest.writeString(this.nodeFullName);
        dest.writeString(this.areaId);
        dest.writeString(this.consigneeAddr);
        dest.writeString(this.postCode);
        dest.writeInt(this.isDefault);
    }

    /**
     * No-argument constructor for callers that fill the fields through setters, and for Gson.
     */
    public AddressEntity() {
    }

    /**
     * A field added to writeToParcel must be read here at the same position; otherwise every later
     * field shifts and receives the wrong value.
     */
    protected AddressEntity(Parcel in) {
        this.addrId = in.readString();
        this.consigneeName = in.readString();
        this.consigneePhone = in.readString();
        this.area = in.readString();
        this.nodeFullName = in.readString();
        this.areaId = in.readString();
        this.consigneeAddr = in.readString();
        this.postCode = in.readString();
        this.isDefault = in.readInt();
    }

    public static final Creator<AddressEntity> CREATOR = new Creator<AddressEntity>() {
        @Override
        public AddressEntity createFromParcel(Parcel source) {
            return new AddressEntity(source);
        }

        @Override
        public AddressEntity[] newArray(int size) {
            return new AddressEntity[size];
        }
    };
}
