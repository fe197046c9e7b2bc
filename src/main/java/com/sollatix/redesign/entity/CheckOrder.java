/*
 * Holds one consultation order record as returned by an order query. It is a plain bean: private
 * fields, one getter and one setter per field, and no logic of its own. The fields follow the
 * sample response in the block comment. The fields are camelCase while the sample keys are
 * snake_case, and no @SerializedName is declared, so filling them from that response depends on
 * how the surrounding framework maps names. Ids, counters and status codes are ints; times, serial
 * numbers and most other ids are kept as Strings exactly as sent.
 */
package com.sollatix.redesign.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

/**
 * desc  : 查询会诊单时的返回信息
 */

public class CheckOrder extends FFBaseBean {

    /*"id": 1,
     "mach_sn": "3A6RFD7E",
     "user_id": 1,
     "user_name": "",
     "company_id": "2",
	"company_name":"",
     "hospital_number": "300131479",
     "age": 58,
     "gender": 1,
     "bed_number": "71",
     "order_status": 0,
     "order_start_time": "2018-01-02 18:42:27",
     "order_end_time": "2018-06-12 18:42:31",
     "act_end_time": "0000-00-00 00:00:00",
     "case_number": 2,
     "update_time": "2018-06-12 18:42:34",
     "create_time": "2018-06-11 18:42:39",
     "dept_id":"1",
	"dept_name":"普外部",
     "mqtt_channel": "2",
     "holter_rep_id": 2,
     "holter_rep_status": 0,
     "holter_rep_oper_user": "",
     "holter_rep_oper_time": "2018-06-01 11:56:08",
     "remote_rec_id": 2,
     "remote_rep_time": "2018-06-13 11:56:14",
     "remote_rep_path": "/uploads/holter",
     "fee_confirm_status": 0,
     "fee_confirm_time": "0000-00-00 00:00:00",
     "fee_confirm_user": "",
     "order_type": "R",
	"is_pacemaker":0,
	"prescriber_name":"",*/

    private int id;
    private String machSn;
    /**
     * userId is an int while companyId and deptId below are Strings, matching the unquoted and
     * quoted values in the sample, so each must be compared using its own type.
     */
    private int userId;
    private String userName;
    private String companyId;
    private String hospitalNumber;
    private int age;
    private int gender;
    private String bedNumber;
    /**
     * Numeric status code that this class never interprets; an order read without this key keeps
     * the Java default 0, which looks the same as a sent 0.
     */
    private int orderStatus;
    /**
     * All time fields are raw strings in the "yyyy-MM-dd HH:mm:ss" shape shown in the sample;
     * nothing here parses or validates them, so sorting or comparing them needs parsing first.
     */
    private String orderStartTime;
    private String orderEndTime;
    private String actEndTime;
    private int caseNumber;
    private String updateTime;
    private String createTime;
    private String deptId;
    private String mqttChannel;
    /**
     * holterRepId is an int but remoteRecId below is a String even though the sample sends both as
     * numbers, so these two ids come back in different Java types.
     */
    private int holterRepId;
    private int holterRepStatus;
    private String holterRepOperUser;
    private String holterRepOperTime;
    private String remoteRecId;
    private String remoteRepTime;
    private String remoteRepPath;
    private int feeConfirmStatus;
    private String feeConfirmTime;
    private String feeConfirmUser;
    /**
     * Order type code, a one-letter string in the sample; this class does not restrict its values.
     */
    private String orderType;
    /**
     * Flag kept as an int rather than a boolean, so its getter is getIsPacemaker and any nonzero
     * test is up to the caller.
     */
    private int isPacemaker;
    private String companyName;
    private String prescriberName;
    private String deptName;

    /**
     * preId has no counterpart in the sample response; it stays 0 unless setPreId is called or a
     * payload carries a key of that name.
     */
    private int preId;

    public int getPreId() {
        return preId;
    }

    public void setPreId(int preId) {
        this.preId = preId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHolterRepId() {
        return holterRepId;
    }

    public void setHolterRepId(int holterRepId) {
        this.holterRepId = holterRepId;
    }

    public String getPrescriberName() {
        return prescriberName;
    }

    public void setPrescriberName(String prescriberName) {
        this.prescriberName = prescriberName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getIsPacemaker() {
        return isPacemaker;
    }

    public void setIsPacemaker(int isPacemaker) {
        this.isPacemaker = isPacemaker;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRemoteRepTime() {
        return remoteRepTime;
    }

    public void setRemoteRepTime(String remoteRepTime) {
        this.remoteRepTime = remoteRepTime;
    }

    public String getFeeConfirmTime() {
        return feeConfirmTime;
    }

    public void setFeeConfirmTime(String feeConfirmTime) {
        this.feeConfirmTime = feeConfirmTime;
    }

    public String getFeeConfirmUser() {
        return feeConfirmUser;
    }

    public void setFeeConfirmUser(String feeConfirmUser) {
        this.feeConfirmUser = feeConfirmUser;
    }

    /**
     * Returns text, so a caller that needs the numeric id must parse it and handle null when the
     * key was absent.
     */
    public String getRemoteRecId() {
        return remoteRecId;
    }

    public void setRemoteRecId(String remoteRecId) {
        this.remoteRecId = remoteRecId;
    }

    public String getHolterRepOperUser() {
        return holterRepOperUser;
    }

    public void setHolterRepOperUser(String holterRepOperUser) {
        this.holterRepOperUser = holterRepOperUser;
    }

    public String getRemoteRepPath() {
        return remoteRepPath;
    }

    public void setRemoteRepPath(String remoteRepPath) {
        this.remoteRepPath = remoteRepPath;
    }

    public String getHolterRepOperTime() {
        return holterRepOperTime;
    }

    public void setHolterRepOperTime(String holterRepOperTime) {
        this.holterRepOperTime = holterRepOperTime;
    }

    public int getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(int caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBedNumber() {
        return bedNumber;
    }

    public void setBedNumber(String bedNumber) {
        this.bedNumber = bedNumber;
    }

    public int getHolterRepStatus() {
        return holterRepStatus;
    }

    public void setHolterRepStatus(int holterRepStatus) {
        this.holterRepStatus = holterRepStatus;
    }

    /**
     * Returned as the string that was sent (the sample uses a digit string), or null if the
     * response lacked the key.
     */
    public String getMqttChannel() {
        return mqttChannel;
    }

    public void setMqttChannel(String mqttChannel) {
        this.mqttChannel = mqttChannel;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getActEndTime() {
        return actEndTime;
    }

    public void setActEndTime(String actEndTime) {
        this.actEndTime = actEndTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMachSn() {
        return machSn;
    }

    public void setMachSn(String machSn) {
        this.machSn = machSn;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getHospitalNumber() {
        return hospitalNumber;
    }

    public void setHospitalNumber(String hospitalNumber) {
        this.hospitalNumber = hospitalNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getFeeConfirmStatus() {
        return feeConfirmStatus;
    }

    public void setFeeConfirmStatus(int feeConfirmStatus) {
        this.feeConfirmStatus = feeConfirmStatus;
    }

    /**
     * Plain int from the response; 0 when the key is absent.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(String orderStartTime) {
        this.orderStartTime = orderStartTime;
    }
}
