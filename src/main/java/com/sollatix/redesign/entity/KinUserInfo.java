/*
 * A Java-serializable record of one account: id, phone, name, age, sex and avatar. It has plain
 * getters and setters and does no validation, so unset fields keep their defaults of 0 or null.
 */
package com.sollatix.redesign.entity;

import java.io.Serializable;

/**
 * The account found by phone number when linking a kin (getUserInfoByPhoneNum); passed between
 * the link pages as a Serializable argument.
 */
public class KinUserInfo implements Serializable {

    /**
     * Fixed so that serialized forms stay readable while the class changes compatibly. Changing
     * this value makes earlier serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long userId;
    private String userTel;
    private String userName;
    private int age;
    /** 1 male, other values female. */
    private int sex;
    private String userAvatar;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public String toString() {
        // userAvatar is left out of this text, so logs show only the other five fields.
        return "KinUserInfo{userId=" + userId + ", userTel='" + userTel + "', userName='" + userName
                + "', age=" + age + ", sex=" + sex + "}";
    }
}
