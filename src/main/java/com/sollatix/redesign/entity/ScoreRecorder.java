/*
 * One score record decoded by Gson: an amount, related business text, a type code, a creation time
 * and a record id. INCOME and OUTCOME are the type code values.
 */
package com.sollatix.redesign.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;

public class ScoreRecorder extends FFBaseBean {


    private int amount;
    @SerializedName("ref_bussiness")
    private String refBussiness;
    @SerializedName("rec_type_id")
    private int recTypeId;
    /**
     * The JSON key is create_time while the field and accessors say date. The value is kept as the
     * raw string from JSON.
     */
    @SerializedName("create_time")
    private String createDate;
    @SerializedName("rec_id")
    private int recId;

    /**
     * Nothing here compares recTypeId with these. A missing rec_type_id decodes to 0, which is
     * neither of them.
     */
    public static final int INCOME=1;
    public static final int OUTCOME=2;


    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getRefBussiness() {
        return refBussiness;
    }

    public void setRefBussiness(String refBussiness) {
        this.refBussiness = refBussiness;
    }

    public int getRecTypeId() {
        return recTypeId;
    }

    public void setRecTypeId(int recTypeId) {
        this.recTypeId = recTypeId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }
}
