/*
 * Holds a department's id and name plus the hospital it belongs to, and moves that whole tree
 * through a Parcel. The two strings are written directly, and the nested Company goes through
 * writeParcelable, which calls Company's own writeToParcel.
 */
package com.sollatix.medical.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of a hospital; handed to the device screen as a Parcelable extra.
 */
public class Department implements Parcelable {

    private String departmentID;
    private String departmentName;
    private Company hospital;

    public Department() {
    }

    protected Department(Parcel in) {
        departmentID = in.readString();
        departmentName = in.readString();
        // Company's class loader lets readParcelable find Company.CREATOR. A null hospital written
        // by writeParcelable comes back as null here.
        hospital = in.readParcelable(Company.class.getClassLoader());
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Company getHospital() {
        return hospital;
    }

    public void setHospital(Company hospital) {
        this.hospital = hospital;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departmentID);
        dest.writeString(departmentName);
        // This must stay in step with the Parcel constructor: two strings first, then the nested
        // hospital. The flags are passed on to Company's own write.
        dest.writeParcelable(hospital, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // hospital is printed through Company.toString, so its three fields appear inline.
        return "Department{departmentID='" + departmentID + "', departmentName='" + departmentName + "', hospital=" + hospital + "}";
    }
}
