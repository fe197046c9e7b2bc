/*
 * Represents one binding between a relative-side user and the wearer of an ECG device. It carries
 * the ids, the wearer's gender, age, avatar and phone, the relationship type and custom label, and
 * the bound device serial. Most fields bind by their Java names, while deviceSn is read from the
 * key "machSn". getDes combines the custom relationship and the relative's user name into one
 * display label.
 */
package com.sollatix.redesign.entity;

import android.text.TextUtils;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * desc  : 亲友端重构涉及的实体类
 */
public class KinBindInfo extends FFBaseBean {
    /*"fr_id": 8,                      <== 亲友绑定关系记录ID
	"fr_user_id": 1,                 <== 亲友ID
	"fr_user_name": "",     <== 亲友用户名称
	"user_id": 2,                    <== 用户(佩戴心电机者)ID
	"order_id": 1,                   <== 订单编号
	"type_id": 1,                    <== 关系类型ID
	"relationship": "老公",             <== 自定义关系
	"user_gender": 1,                <== 用户性别
	"user_avatar": "/uploads/1.jpg"",   <== 用户头像
	"app_time": "2018-08-20 16:41:00"    <== 绑定时间*/

    /**
     * 绑定关系ID
     */
    private long frId;
    /**
     * 用户ID
     */
    private long userId;
    /**
     * 性别
     */
    private int userGender;

    /**
     * The annotation, not the field name, decides which response key fills this field.
     */
    @SerializedName("machSn")
    private String deviceSn;
    /**
     * 绑定时间
     */
    private String appTime;
    /**
     * 用户头像
     */
    private String userAvatar;
    /**
     * 亲友ID
     */
    private long frUserId;
    /**
     * frStatus, userTel, age and typeId have no entry in the sample above; keys that are absent
     * leave them 0 or null.
     */
    private int frStatus;
    /**
     * 手机号
     */
    private String userTel;

    private int age;

    private int typeId;

    /**
     * 自定义关系
     */
    private String relationship;
    /**
     * 亲友用户名称
     */
    private String frUserName;

    public int getAge() {
        return age;
    }
    public void setAge(int age) {
        this.age = age;
    }
    public int getFrStatus() {
        return frStatus;
    }
    public void setFrStatus(int frStatus) {
        this.frStatus = frStatus;
    }

    public String getFrUserName() {
        return frUserName;
    }

    public void setFrUserName(String frUserName) {
        this.frUserName = frUserName;
    }

    public String getAppTime() {
        return appTime;
    }

    public void setAppTime(String appTime) {
        this.appTime = appTime;
    }

    public long getFrId() {
        return frId;
    }

    public void setFrId(long frId) {
        this.frId = frId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public int getUserGender() {
        return userGender;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public long getFrUserId() {
        return frUserId;
    }

    public void setFrUserId(long frUserId) {
        this.frUserId = frUserId;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDes(){
        // An empty or null relationship returns frUserName alone. Otherwise the result is the
        // relationship followed by the name in parentheses, e.g. "brother" and "user01" give
        // "brother(user01)". A null name prints as "null" inside the parentheses.
        return TextUtils.isEmpty(relationship)?frUserName:relationship + "(" + frUserName +")";
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
