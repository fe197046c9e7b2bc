/*
 * Wraps one balance value that Gson reads from the JSON key availableBalance into availableScore.
 * An absent key leaves it at 0.
 */
package com.sollatix.redesign.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;

public class Wallet extends FFBaseBean {

    @SerializedName("availableBalance")
    private long availableScore;

    public long getAvailableScore() {
        return availableScore;
    }

    public void setAvailableScore(long availableScore) {
        this.availableScore = availableScore;
    }
}
