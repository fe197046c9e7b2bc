/*
 * Groups vouchers under one goods id: a count, the goods id, its name and a day figure, plus the
 * individual vouchers in detail. Gson fills it from JSON, Parcel support passes it between Android
 * components, and three switches turn goodsNameId into a day count, a ticket background and a
 * report picture. The outer object parcels its fields in one order and the Parcel constructor
 * reads them back in that order, rebuilding each nested Detail through Detail.CREATOR.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.R;

import java.util.List;

public class VoucherEntity implements Parcelable {

    /**
     * The field name is singular but the JSON key is details.
     */
    @SerializedName("details")
    private List<Detail> detail;
    @SerializedName("count")
    private int count;
    @SerializedName("goods_name_id")
    private int goodsNameId;
    @SerializedName("goods_name")
    private String goodsName;
    /**
     * Decoded separately from getDefaultDays, which never reads it, so the two values can
     * disagree.
     */
    @SerializedName("goods_name_day")
    private int goodsNameDay;

    public List<Detail> getDetail() {
        return detail;
    }

    public void setDetail(List<Detail> detail) {
        this.detail = detail;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGoodsNameId() {
        return goodsNameId;
    }

    public void setGoodsNameId(int goodsNameId) {
        this.goodsNameId = goodsNameId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsNameDay() {
        return goodsNameDay;
    }

    public void setGoodsNameDay(int goodsNameDay) {
        this.goodsNameDay = goodsNameDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count and then each Detail through its own
        // writeToParcel. A null list is written as a count of -1.
        dest.writeTypedList(this.detail);
        dest.writeInt(this.count);
        dest.writeInt(this.goodsNameId);
        dest.writeString(this.goodsName);
        dest.writeInt(this.goodsNameDay);
    }

    public VoucherEntity() {
    }

    protected VoucherEntity(Parcel in) {
        // Needs Detail.CREATOR to rebuild each element. A count of -1 comes back as null, so a
        // null detail survives the round trip as null rather than as an empty list.
        this.detail = in.createTypedArrayList(VoucherEntity.Detail.CREATOR);
        this.count = in.readInt();
        this.goodsNameId = in.readInt();
        this.goodsName = in.readString();
        this.goodsNameDay = in.readInt();
    }

    public static final Parcelable.Creator<VoucherEntity> CREATOR = new Parcelable.Creator<VoucherEntity>() {
        @Override
        public VoucherEntity createFromParcel(Parcel source) {
            return new VoucherEntity(source);
        }

        @Override
        public VoucherEntity[] newArray(int size) {
            return new VoucherEntity[size];
        }
    };

    /**
     * The default label comes first, but Java still matches cases 2 to 5 by value wherever they
     * sit. Example: goodsNameId 4 returns 14, while 1, 0 or 9 all fall to default and return 1.
     */
    public int getDefaultDays(){
        switch (goodsNameId){
            default:return 1;
            case 2:return 3;
            case 3:return 7;
            case 4:return 14;
            case 5:return 30;
        }
    }

    /**
     * case 1 has no body and falls into default, so id 1 and any unlisted value share the one-day
     * background.
     */
    public int getVoucherBgRes(){
        switch (goodsNameId){
            case 1:
            default:return R.mipmap.bg_ticket_1day;
            case 2:return R.mipmap.bg_ticket_3day;
            case 3:return R.mipmap.bg_ticket_7day;
            case 4:return R.mipmap.bg_ticket_14day;
            case 5:return R.mipmap.bg_ticket_30day;
        }
    }
    /**
     * Here default falls through into case 1, which gives the same grouping as getVoucherBgRes:
     * unlisted ids use the one-day picture.
     */
    public int getReportTypeRes(){
        switch (goodsNameId){
            default:
            case 1:return R.mipmap.pic_report_1_day;
            case 2:return R.mipmap.pic_report_3_day;
            case 3:return R.mipmap.pic_report_7_day;
            case 4:return R.mipmap.pic_report_14_day;
            case 5:return R.mipmap.pic_report_30_day;

        }

    }

    /**
     * One voucher inside the group. Its own goodsNameId is never read by the outer lookups, which
     * use only the group's goodsNameId.
     */
    public static class Detail implements Parcelable {

        @SerializedName("voucher_id")
        private long voucherId;
        @SerializedName("create_date")
        private String createDate;
        @SerializedName("goods_name_id")
        private int goodsNameId;
        @SerializedName("goods_name")
        private String goodsName;
        @SerializedName("user_id")
        private long userId;

        public long getVoucherId() {
            return voucherId;
        }

        public void setVoucherId(long voucherId) {
            this.voucherId = voucherId;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getGoodsNameId() {
            return goodsNameId;
        }

        public void setGoodsNameId(int goodsNameId) {
            this.goodsNameId = goodsNameId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes a long, a string, an int, a string and a long in that order. The Parcel
         * constructor below reads them identically and must change along with it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.voucherId);
            dest.writeString(this.createDate);
            dest.writeInt(this.goodsNameId);
            dest.writeString(this.goodsName);
            dest.writeLong(this.userId);
        }

        /**
         * Empty constructor for callers building a voucher by hand; fields keep Java defaults
         * until set.
         */
        public Detail() {
        }

        protected Detail(Parcel in) {
            this.voucherId = in.readLong();
            this.createDate = in.readString();
            this.goodsNameId = in.readInt();
            this.goodsName = in.readString();
            this.userId = in.readLong();
        }

        /**
         * The outer Parcel constructor uses this to rebuild each list element.
         */
        public static final Parcelable.Creator<Detail> CREATOR = new Parcelable.Creator<Detail>() {
            @Override
            public Detail createFromParcel(Parcel source) {
                return new Detail(source);
            }

            @Override
            public Detail[] newArray(int size) {
                return new Detail[size];
            }
        };
    }
}
