/*
 * Carries one item that can be redeemed for points, pairing a goods id and its points cost with a
 * voucher id and name, as a bean of getters and setters with no logic.
 */
package com.sollatix.redesign.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

public class CodeGoods extends FFBaseBean {
    /**
     * voucher_name: 抵用券名称
     * voucher_id: 抵扣券id
     * goods_id : 货物id
     * points : 所需要的积分
     * goods_name: 货物名称
     */
    private String voucherName;
    private int voucherId;

    private int goodsId;
    private int points;
    private String goodsName;

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
