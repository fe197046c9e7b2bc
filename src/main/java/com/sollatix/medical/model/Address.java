/*
 * A plain two-field holder that crosses Android component boundaries as a Parcelable:
 * writeToParcel flattens it, and CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.sollatix.medical.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address last entered at sign-up, cached so the form can be filled again: the area id of the
 * picked area and the address text.
 */
public class Address implements Parcelable {

    private String areaId;
    private String info;

    public Address() {
    }

    /**
     * Reads areaId and then info, which is the order writeToParcel writes them. Both fields are
     * strings, so a mismatch would not fail; it would silently swap the two values.
     */
    protected Address(Parcel in) {
        areaId = in.readString();
        info = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(areaId);
        dest.writeString(info);
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "Address{areaId='" + areaId + "', info='" + info + "'}";
    }
}
