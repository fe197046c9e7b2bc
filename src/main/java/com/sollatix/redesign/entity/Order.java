/*
 * Models a shop order decoded from JSON, with Gson mapping each snake_case key onto a field
 * through SerializedName, plus its line items in detail. Fields without the annotation (discount,
 * consignee, detail) are matched by their own names. The nested Goods type adds Parcel support:
 * its writeToParcel and Parcel constructor move its own fields and two inherited from BaseGood in
 * one shared order, and CREATOR rebuilds it. Order keeps no rules of its own; every accessor just
 * stores or returns a field.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.entity.ecgEntity.BaseEntity;

import java.util.List;

public class Order extends BaseEntity {
    /**
     * Status codes kept as int constants. Nothing in this class checks orderStatus against them,
     * so whatever int the JSON supplies is stored as is, and comparison is left to callers.
     */
    public static final int UNPAIED=10;
    public static final int EFFECTIVED=9;
    public static final int UNDELIVER=20;
    public static final int DELIVERED=30;
    public static final int COMPLETED=40;
    public static final int NONE=-1;

    @SerializedName("order_no")
    private String orderNo;
    @SerializedName("norm_price")
    private double normPrice;
    /**
     * Has no SerializedName, so Gson expects the JSON key "discount".
     */
    private double discount;
    @SerializedName("delivery_time")
    private String deliveryTime;
    @SerializedName("order_time")
    private String orderTime;
    @SerializedName("recharge_code")
    private String rechargeCode;
    @SerializedName("express_no")
    private String expressNo;
    @SerializedName("express_company")
    private String expressCompany;
    @SerializedName("consignee_phone")
    private String consigneePhone;
    /**
     * Raw status int. If the key is missing it stays at 0, which matches none of the constants
     * above.
     */
    @SerializedName("order_status")
    private int orderStatus;
    @SerializedName("total_fee")
    private double totalFee;
    @SerializedName("delivery_method")
    private String deliveryMethod;
    @SerializedName("pay_type_id")
    private int payTypeId;
    @SerializedName("status_time")
    private String statusTime;
    @SerializedName("order_channel")
    private int orderChannel;
    @SerializedName("consignee_address")
    private String consigneeAddress;
    /**
     * Matched by the JSON key "consignee".
     */
    private String consignee;
    @SerializedName("order_type_id")
    private int orderTypeId;
    @SerializedName("virtual_deduction_fee")
    private double virtualDeductionFee;
    @SerializedName("pay_order_id")
    private int payOrderId;
    @SerializedName("sent_time")
    private String sentTime;
    @SerializedName("recharge_time")
    private String rechargeTime;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("order_fee")
    private double orderFee;
    /**
     * Line items decoded from the key "detail". When the key is absent Gson leaves this null, so
     * callers must check before iterating.
     */
    private List<Goods> detail;
    /**
     * order_id and pay_order_id are ints while user_id is a long, so the JSON values for these two
     * must fit in 32 bits to decode.
     */
    @SerializedName("order_id")
    private int orderId;


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getNormPrice() {
        return normPrice;
    }

    public void setNormPrice(double normPrice) {
        this.normPrice = normPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getRechargeCode() {
        return rechargeCode;
    }

    public void setRechargeCode(String rechargeCode) {
        this.rechargeCode = rechargeCode;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public int getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(int payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }

    public int getOrderChannel() {
        return orderChannel;
    }

    public void setOrderChannel(int orderChannel) {
        this.orderChannel = orderChannel;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public int getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(int orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public double getVirtualDeductionFee() {
        return virtualDeductionFee;
    }

    public void setVirtualDeductionFee(double virtualDeductionFee) {
        this.virtualDeductionFee = virtualDeductionFee;
    }

    public int getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(int payOrderId) {
        this.payOrderId = payOrderId;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getOrderFee() {
        return orderFee;
    }

    public void setOrderFee(double orderFee) {
        this.orderFee = orderFee;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this order.
     */
    public List<Goods> getDetail() {
        return detail;
    }

    public void setDetail(List<Goods> detail) {
        this.detail = detail;
    }

    /**
     * One line item of an order. categoryId and goodNameId come from BaseGood and are read and
     * written here directly, so they must stay accessible to this subclass.
     */
    public static class Goods extends BaseGood {

        @SerializedName("goods_name")
        private String goodsName;
        private double price;
        @SerializedName("goods_num")
        private int goodsNum;
        @SerializedName("detail_id")
        private int detailId;
        @SerializedName("goods_category_name")
        private String goodsCategoryName;

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getGoodsNum() {
            return goodsNum;
        }

        public void setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
        }

        public int getDetailId() {
            return detailId;
        }

        public void setDetailId(int detailId) {
            this.detailId = detailId;
        }

        public String getGoodsCategoryName() {
            return goodsCategoryName;
        }

        public void setGoodsCategoryName(String goodsCategoryName) {
            this.goodsCategoryName = goodsCategoryName;
        }

        /**
         * Writes seven values: the five declared here plus the inherited categoryId (as a long)
         * and goodNameId (as an int). Position and type must match the Parcel constructor below;
         * reading categoryId as an int instead of a long would misalign goodsCategoryName and
         * goodNameId.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.goodsName);
            dest.writeDouble(this.price);
            dest.writeInt(this.goodsNum);
            dest.writeInt(this.detailId);
            dest.writeLong(this.categoryId);
            dest.writeString(this.goodsCategoryName);
            dest.writeInt(this.goodNameId);

        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * No-argument constructor for callers building an empty item; fields keep Java defaults
         * until set.
         */
        public Goods() {
        }

        /**
         * Mirrors writeToParcel step for step. A new field must be added at the same position in
         * both.
         */
        protected Goods(Parcel in) {
            this.goodsName = in.readString();
            this.price = in.readDouble();
            this.goodsNum = in.readInt();
            this.detailId = in.readInt();
            this.categoryId = in.readLong();
            this.goodsCategoryName = in.readString();
            this.goodNameId = in.readInt();
        }

        /**
         * Parcel lookup goes through Goods.CREATOR, so this field must stay public, static and
         * named CREATOR.
         */
        public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
            @Override
            public Goods createFromParcel(Parcel source) {
                return new Goods(source);
            }

            @Override
            public Goods[] newArray(int size) {
                return new Goods[size];
            }
        };
    }
}
