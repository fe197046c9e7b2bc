/*
 * Holds a prescriber's id, department name and name on top of BaseEntity through plain getters and
 * setters; preId defaults to 0 and the strings to null until set.
 */
package com.sollatix.medical.model;

import com.sollatix.demo.entity.ecgEntity.BaseEntity;

/**
 * 签发人
 */
public class Prescriber extends BaseEntity {
    private long preId;
    private String deptName;
    private String prescriberName;

    public long getPreId() {
        return preId;
    }

    public void setPreId(long preId) {
        this.preId = preId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getPrescriberName() {
        return prescriberName;
    }

    public void setPrescriberName(String prescriberName) {
        this.prescriberName = prescriberName;
    }
}
