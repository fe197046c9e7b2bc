/*
 * Holds three strings for one hospital and carries them between components as a Parcelable.
 * Department writes this type inside its own parcel, so the field order here also decides how the
 * nested hospital of a department is read back.
 */
package com.sollatix.medical.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hospital (company) as loadHospital returns it, looked up by its code.
 */
public class Company implements Parcelable {

    private String hospitalID;
    private String hospitalName;
    private String code;

    public Company() {
    }

    /**
     * Reads hospitalID, then hospitalName, then code, matching writeToParcel. All three are
     * strings, so changing only one side's order would not throw; it would hand the values to the
     * wrong fields.
     */
    protected Company(Parcel in) {
        hospitalID = in.readString();
        hospitalName = in.readString();
        code = in.readString();
    }

    /**
     * readParcelable looks up this public static field by reflection, and a Parcelable without it
     * cannot be read back.
     */
    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    public String getHospitalID() {
        return hospitalID;
    }

    public void setHospitalID(String hospitalID) {
        this.hospitalID = hospitalID;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hospitalID);
        dest.writeString(hospitalName);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Company{hospitalID='" + hospitalID + "', hospitalName='" + hospitalName + "', code='" + code + "'}";
    }
}
