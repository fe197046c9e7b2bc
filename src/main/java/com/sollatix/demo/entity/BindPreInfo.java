/*
 * Plain data holder for the answer of the pre-binding check: each field has one getter and one
 * setter, and nothing here reads or changes the values otherwise. Because it is Serializable, an
 * instance can be passed between screens as an Intent or Bundle extra.
 */
package com.sollatix.demo.entity;

/**
 * Answer of the check before binding a device (u/chkUserMach): whether the device was used by
 * this user before, whether it is bound to another account, and the hospital side of the device
 * (department, company, remote monitoring and its MQTT account).
 */
public class BindPreInfo implements java.io.Serializable {

    /**
     * A new instance reads false for the flags, 0 for companyType and null for the strings until a
     * setter or a deserialiser fills them.
     */
    private boolean isSameMach;
    private boolean isPub;
    private String deptId;
    private String deptName;
    private String companyNo;
    private String companyId;
    private String companyName;
    /**
     * Kept as a raw int; no values are checked or named here.
     */
    private int companyType;
    private boolean isRemote;
    /**
     * emqxu and emqxp belong to the MQTT account named in the class comment; only emqxu appears in
     * toString.
     */
    private String emqxu;
    private String emqxp;
    private String hospitalNumber;
    private boolean isPacemaker;

    /**
     * Boolean accessors keep the is prefix on the getter but drop it on the setter: isSameMach()
     * reads the field and setSameMach writes it, and the same pattern holds for isPub, isRemote
     * and isPacemaker.
     */
    public boolean isSameMach() {
        return isSameMach;
    }

    public void setSameMach(boolean sameMach) {
        isSameMach = sameMach;
    }

    public boolean isPub() {
        return isPub;
    }

    public void setPub(boolean pub) {
        isPub = pub;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getCompanyType() {
        return companyType;
    }

    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public String getEmqxu() {
        return emqxu;
    }

    public void setEmqxu(String emqxu) {
        this.emqxu = emqxu;
    }

    public String getEmqxp() {
        return emqxp;
    }

    public void setEmqxp(String emqxp) {
        this.emqxp = emqxp;
    }

    public String getHospitalNumber() {
        return hospitalNumber;
    }

    public void setHospitalNumber(String hospitalNumber) {
        this.hospitalNumber = hospitalNumber;
    }

    public boolean isPacemaker() {
        return isPacemaker;
    }

    public void setPacemaker(boolean pacemaker) {
        isPacemaker = pacemaker;
    }

    @Override
    public String toString() {
        // The MQTT password is left out of the log text.
        return "BindPreInfo{isSameMach=" + isSameMach + ", isPub=" + isPub + ", deptId='" + deptId
                + "', deptName='" + deptName + "', companyNo='" + companyNo + "', companyId='" + companyId
                + "', companyName='" + companyName + "', companyType=" + companyType + ", isRemote=" + isRemote
                + ", emqxu='" + emqxu + "', hospitalNumber='" + hospitalNumber + "', isPacemaker=" + isPacemaker + "}";
    }
}
