/*
 * Describes one device bound to a user as a Gson-mapped bean with plain getters and setters and no
 * logic of its own. Each annotated field uses a @SerializedName equal to its own name, so renaming
 * a Java field keeps its JSON key.
 */
package com.sollatix.demo.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户对应设备明细信息
 */
public class UserMachs extends FFBaseBean {

    @SerializedName("machMac")
    private String machMac;
    @SerializedName("machSn")
    private String machSn;
    @SerializedName("bindingId")
    private long bindingId;
    @SerializedName("userId")
    private long userId;
    /**
     * 机器类型
     */
    @SerializedName("machType")
    private int machType;
    /**
     * 绑定时间
     */
    @SerializedName("bindingTime")
    private String bindingTime;
    /**
     * 设备标识
     */
    @SerializedName("deviceFlag")
    private int deviceFlag;
    /**
     * 绑定状态
     */
    @SerializedName("bindingStatus")
    private int bindingStatus;

    private int eventCheck;

    public String getMachMac() {
        return machMac;
    }

    public void setMachMac(String machMac) {
        this.machMac = machMac;
    }

    public String getMachSn() {
        return machSn;
    }

    public void setMachSn(String machSn) {
        this.machSn = machSn;
    }

    public long getBindingId() {
        return bindingId;
    }

    public void setBindingId(long bindingId) {
        this.bindingId = bindingId;
    }

    /**
     * userId is a long, the same type as the userId field on User.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getMachType() {
        return machType;
    }

    public void setMachType(int machType) {
        this.machType = machType;
    }

    /**
     * bindingTime is kept as the raw string from JSON; no date parsing happens here.
     */
    public String getBindingTime() {
        return bindingTime;
    }

    public void setBindingTime(String bindingTime) {
        this.bindingTime = bindingTime;
    }

    public int getDeviceFlag() {
        return deviceFlag;
    }

    public void setDeviceFlag(int deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public int getBindingStatus() {
        return bindingStatus;
    }

    public void setBindingStatus(int bindingStatus) {
        this.bindingStatus = bindingStatus;
    }

    public int getEventCheck() {
        return eventCheck;
    }

    public void setEventCheck(int eventCheck) {
        this.eventCheck = eventCheck;
    }

}
