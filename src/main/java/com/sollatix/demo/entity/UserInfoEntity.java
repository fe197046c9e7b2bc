/*
 * Maps a user-info response with Gson: the profile comes from the "userInfo" key and the bound
 * devices from "userMachs", along with a score and a voucher count.
 */
package com.sollatix.demo.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfoEntity extends FFBaseBean{


    /**
     * The annotation binds the JSON key "userInfo" to the field user, so renaming the field does
     * not change the key that is read.
     */
    @SerializedName("userInfo")
    private User user;

    @SerializedName("userMachs")
    private List<UserMachs> userMachs;
    /**
     * 用户积分总和
     */
    @SerializedName("score")
    private long score;

    /**
     * 用户卡券数目(0为没有)
     */
    @SerializedName("voucherCount")
    private int voucherCount;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<UserMachs> getUserMachs() {
        return userMachs;
    }

    public void setUserMachs(List<UserMachs> userMachs) {
        this.userMachs = userMachs;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    public void setVoucherCount(int voucherCount) {
        this.voucherCount = voucherCount;
    }

}
