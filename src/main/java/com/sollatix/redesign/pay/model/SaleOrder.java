/*
 * Plain data holder for one sales order, built on FFBaseBean. It holds ids for the agent, order,
 * user, seller, order type, pay type and pay order, plus fee figures, consignee and shipping
 * details, and time stamps. Each getter and setter only reads or assigns its own field, with no
 * checks and no derived values. Consistency between related fields such as orderFee, discount,
 * totalFee and virtualDeductionFee is left to whoever fills the object. Times are kept as raw
 * strings, and statuses and channels as bare ints; none of them is parsed or validated here.
 */
package com.sollatix.redesign.pay.model;

import cn.cylatro.foolishframework.base.FFBaseBean;

public class SaleOrder extends FFBaseBean {

    /**
     * Unset long ids stay at Java's default of 0, so from this object alone an id that was never
     * set cannot be told apart from a real id of 0.
     */
    private long agentId;
    private long orderId;
    private long userId;
    /**
     * rechargeCode, orderStatus and orderChannel are bare ints; this class defines no constants or
     * checks for their allowed values.
     */
    private int rechargeCode;
    private String orderNo;
    /**
     * Money amounts are doubles, so a sum such as 0.1 + 0.2 gives 0.30000000000000004; round
     * before showing or comparing them.
     */
    private double orderFee;
    private double discount;
    /**
     * Consignee name, phone and address are separate free-text strings that stay null until set;
     * nothing here joins or formats them.
     */
    private String consignee;
    private String consigneePhone;
    private String consigneeAddress;
    private String expressCompany;
    private long sellerId;
    private String expressNo;
    /**
     * Each time field keeps the exact string handed to its setter, in whatever format the source
     * supplied, and stays null until set.
     */
    private String orderTime;
    private String rechargeTime;
    private int orderStatus;
    /**
     * Declared long, unlike the int orderTypeId in OrderInfo; moving a value from here into
     * OrderInfo needs a narrowing cast.
     */
    private long orderTypeId;
    private String deliveryTime;
    private String deliveryMethod;
    private String remark;
    private String statusTime;
    private int orderChannel;
    private long payTypeId;
    /**
     * virtualDeductionFee and totalFee are set independently; no method derives either one from
     * the other or from orderFee and discount.
     */
    private double virtualDeductionFee;
    private double totalFee;
    private String sentTime;
    private long payOrderId;
    /**
     * Declared last, but its accessors come first in the class; like every other field, it only
     * stores what it is given.
     */
    private double normPrice;

    public double getNormPrice() {
        return normPrice;
    }

    public void setNormPrice(double normPrice) {
        this.normPrice = normPrice;
    }

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public long getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(long payOrderId) {
        this.payOrderId = payOrderId;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getOrderFee() {
        return orderFee;
    }

    public void setOrderFee(double orderFee) {
        this.orderFee = orderFee;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(long orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getOrderChannel() {
        return orderChannel;
    }

    public void setOrderChannel(int orderChannel) {
        this.orderChannel = orderChannel;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public long getSellerId() {
        return sellerId;
    }

    public void setSellerId(long sellerId) {
        this.sellerId = sellerId;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public int getRechargeCode() {
        return rechargeCode;
    }

    public void setRechargeCode(int rechargeCode) {
        this.rechargeCode = rechargeCode;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(long payTypeId) {
        this.payTypeId = payTypeId;
    }

    public double getVirtualDeductionFee() {
        return virtualDeductionFee;
    }

    public void setVirtualDeductionFee(double virtualDeductionFee) {
        this.virtualDeductionFee = virtualDeductionFee;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }
}
