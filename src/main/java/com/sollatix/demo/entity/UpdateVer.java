/*
 * Carries an update flag and a Verinfo, moves between components as a Parcel, and defines equality
 * through its toString text.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cylatro.foolishframework.base.FFBaseBean;

public class UpdateVer extends FFBaseBean implements Parcelable {

    private boolean isUpdated;
    private Verinfo verInfo;

    public UpdateVer() {
    }

    protected UpdateVer(Parcel in) {
        isUpdated = in.readByte() != 0;
        // Passing Verinfo's class loader lets the nested Parcelable be found when unparceling, and
        // a null written by writeParcelable reads back as null.
        verInfo = in.readParcelable(Verinfo.class.getClassLoader());
    }

    public static final Creator<UpdateVer> CREATOR = new Creator<UpdateVer>() {
        @Override
        public UpdateVer createFromParcel(Parcel in) {
            return new UpdateVer(in);
        }

        @Override
        public UpdateVer[] newArray(int size) {
            return new UpdateVer[size];
        }
    };

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public Verinfo getVerInfo() {
        return verInfo;
    }

    public void setVerInfo(Verinfo verInfo) {
        this.verInfo = verInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isUpdated ? 1 : 0));
        // flags are passed on to the nested Verinfo.
        dest.writeParcelable(verInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public boolean equals(Object obj) {
        // Any object that is not an UpdateVer, null included, is unequal. Otherwise two objects
        // are equal when their toString texts match, so equality depends on Verinfo's toString
        // reflecting its content.
        if(!(obj instanceof UpdateVer))
            return false;
        return ((UpdateVer)obj).toString().equals(this.toString());
    }

    @Override
    public int hashCode() {
        // Hashing the same text that equals compares keeps equal objects at equal hash codes.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "UpdateVer{" +
                "isUpdated=" + isUpdated +
                ", verInfo=" + verInfo +
                '}';
    }
}
