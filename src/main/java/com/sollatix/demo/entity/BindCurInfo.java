/*
 * Plain bean for the current binding state: a bound flag, the user's phone number and id, and the
 * binding time kept as a string. toString prints all four fields.
 */
package com.sollatix.demo.entity;

public class BindCurInfo {
    /**是否已绑定到某个用户*/
    private boolean isBinded;
    private String userTel;
    /**
     * This is a primitive long, so it reads 0 until set, just as isBinded starts as false.
     */
    private long userId;

    public boolean isBinded() {
        return isBinded;
    }

    public void setBinded(boolean binded) {
        isBinded = binded;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getBindingTime() {
        return bindingTime;
    }

    public void setBindingTime(String bindingTime) {
        this.bindingTime = bindingTime;
    }

    /**绑定的时间*/
    private String bindingTime;

    @Override
    public String toString() {
        return "BindCurInfo{" +
                "isBinded=" + isBinded +
                ", userTel='" + userTel + '\'' +
                ", userId=" + userId +
                ", bindingTime='" + bindingTime + '\'' +
                '}';
    }
}
