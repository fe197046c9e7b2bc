/*
 * Holds the recharge code issued after a virtual-currency purchase, together with the device
 * serial it applies to, the product name, the buyer's name and phone, and the order date and id.
 * Every field carries @SerializedName with the exact snake_case key, so Gson maps this class no
 * matter what naming policy is set.
 */
package com.sollatix.redesign.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * desc  : 虚拟货币购买完成后获取到的充值码信息
 */

public class ExchangeCode extends FFBaseBean {
    /*"mach_sn": "3A6RFD7E",        <== 充值机器sn码
     "goods_name": "试用版",     <== 商品名称
	"pur_phone": "",     <== 购买用户电话
     "recharge_code": "05633913",  <== 充值码
	"pur_name":"",
     "order_date": "2018-06-09 17:11:18",
     "order_id": "0"*/

    @SerializedName("mach_sn")
    private String machSn;
    @SerializedName("goods_name")
    private String goodsName;
    @SerializedName("pur_phone")
    private String purPhone;
    @SerializedName("recharge_code")
    private String rechargeCode;
    @SerializedName("pur_name")
    private String purName;
    @SerializedName("order_date")
    private String orderDate;
    /**
     * orderId is an int although the sample sends it quoted; a quoted value reads into this int
     * only if it holds a valid integer.
     */
    @SerializedName("order_id")
    private int orderId;


    /**
     * The recharge code stays a String so that leading zeros, like those in the sample, are kept.
     */
    public String getRechargeCode() {
        return rechargeCode;
    }

    public void setRechargeCode(String rechargeCode) {
        this.rechargeCode = rechargeCode;
    }

    public String getPurName() {
        return purName;
    }

    public void setPurName(String purName) {
        this.purName = purName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMachSn() {
        return machSn;
    }

    public void setMachSn(String machSn) {
        this.machSn = machSn;
    }

    public String getPurPhone() {
        return purPhone;
    }

    public void setPurPhone(String purPhone) {
        this.purPhone = purPhone;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
