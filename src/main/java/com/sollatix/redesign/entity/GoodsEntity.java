/*
 * Describes a purchasable product, with price, points ratio and discount read from JSON. Image and
 * duration values are derived from the categoryId and goodNameId fields it inherits. It travels
 * between Android components as a Parcelable, writing and reading inherited and own fields in one
 * fixed order. Category 1 products map goodNameId 1 to 5 to durations of 1, 3, 7, 14 and 30 days
 * and to matching detail pictures. getVoucherId maps those durations to voucher ids 1 to 5.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.R;

/**
 * desc   : 商品实体类
 */

public class GoodsEntity extends BaseGood {
    /**
     * Returned by getVoucherId for any duration outside the five known ones, including the 0 that
     * getDuration gives for goods not in category 1.
     */
    public static final int NO_VALUE = -1;
    /*

        "goods_id": 17,
        "goods_name": "胸导",
	    "goods_part_id": 3,
	    "category_id":1,
        "type_no": "53274",
	    "value": 0,
        "points":100,
        "norm_price":1.6,
	    "discount": 88,
	    "status":1,
	    "create_time":"2018-07-06 09:20:45",
	    "supplier_id":2,
        "order_num": 998*/

    public static final Parcelable.Creator<GoodsEntity> CREATOR =
            new Parcelable.Creator<GoodsEntity>() {
                @Override
                public GoodsEntity createFromParcel(Parcel in) {
                    return new GoodsEntity(in);
                }

                @Override
                public GoodsEntity[] newArray(int size) {
                    return new GoodsEntity[size];
                }
            };


    @SerializedName("type_no")
    private String typeNo;
    @SerializedName("goods_name")
    private String name;
    @SerializedName("norm_price")
    private double moneyPriceValue;

    /**
     * Read from the "points_ratio" key and used as a multiplier on moneyPriceValue in
     * getPricePoints, not as a points total by itself.
     */
    @SerializedName("points_ratio")
    private int pointPriceValue;

    private double discount;
    /**
     * discount and order_num have no annotation and bind by field name; discount acts as a
     * percentage, since getDiscountPrice divides it by 100.
     */
    private int order_num;

    //详情显示的图片
    private int detailPicure;
    private int desciption;

    public GoodsEntity() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: long, two Strings, int, double,
     * int, double, then four ints. Adding or reordering a field on one side but not the other
     * misreads every later value.
     */
    protected GoodsEntity
            (Parcel in) {
        categoryId = in.readLong();
        typeNo = in.readString();
        name = in.readString();
        goodNameId = in.readInt();
        moneyPriceValue = in.readDouble();
        pointPriceValue = in.readInt();
        discount = in.readDouble();
        order_num = in.readInt();
        showPicture = in.readInt();
        detailPicure = in.readInt();
        desciption = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the inherited categoryId, goodNameId and showPicture along with this class's own
        // fields, so a parceled copy keeps the values that the picture and duration logic depend
        // on.
        dest.writeLong(categoryId);
        dest.writeString(typeNo);
        dest.writeString(name);
        dest.writeInt(goodNameId);
        dest.writeDouble(moneyPriceValue);
        dest.writeInt(pointPriceValue);
        dest.writeDouble(discount);
        dest.writeInt(order_num);
        dest.writeInt(showPicture);
        dest.writeInt(detailPicure);
        dest.writeInt(desciption);
    }

    public String getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(String typeNo) {
        this.typeNo = typeNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public double getMoneyPriceValue() {
        return moneyPriceValue;
    }

    public void setMoneyPriceValue(double moneyPriceValue) {
        this.moneyPriceValue = moneyPriceValue;
    }

    public int getPointPriceValue() {
        return pointPriceValue;
    }

    public void setPointPriceValue(int pointPriceValue) {
        this.pointPriceValue = pointPriceValue;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }


    public int getDetailPicure() {
        // A nonzero detailPicure that was set explicitly wins, and 0 means unset and falls back by
        // category. For example, categoryId 1 with goodNameId 3 gives pic_buy_7day, categoryId 2
        // with goodNameId 3 gives pic_buy_charger, and any other category gives pic_buy_default.
        if (detailPicure != 0) return detailPicure;
        if (categoryId == 1) {
            return getVirtualGoodsDetailPic();
        } else if (categoryId == 2) {
            return getActualGoodsDetailPic();
        }
        return R.mipmap.pic_buy_default;
    }

    public void setDetailPicure(int detailPicure) {
        this.detailPicure = detailPicure;
    }

    public int getDesciption() {
        return desciption;
    }

    public void setDesciption(int desciption) {
        this.desciption = desciption;
    }

    public int getPricePoints() {
        // Multiplies the ratio by the money price and casts to int, which drops the fraction:
        // ratio 3 and price 1.5 give 4.5, returned as 4.
        return (int) (pointPriceValue * moneyPriceValue);
    }

    public double getDiscountPrice() {
        // Applies discount as a percentage of the normal price: price 10.0 with discount 88 gives
        // 880 / 100 = 8.8.
        return (moneyPriceValue * discount) / 100;
    }

    private int getVirtualGoodsDetailPic() {
        switch (goodNameId) {
            case 1:
                return R.mipmap.pic_buy_1day;
            case 2:
                return R.mipmap.pic_buy_3day;
            case 3:
                return R.mipmap.pic_buy_7day;
            case 4:
                return R.mipmap.pic_buy_14day;
            case 5:
                return R.mipmap.pic_buy_30day;
            default:
                return R.mipmap.pic_buy_default;
        }
    }

    private int getActualGoodsDetailPic() {
        // Only goodNameId 1 and 3 have their own picture for category 2 goods; 2 and every other
        // id fall back to pic_buy_default.
        switch (goodNameId) {
            case 1:
                return R.mipmap.pic_buy_electrode;
            case 3:
                return R.mipmap.pic_buy_charger;
            default:
                return R.mipmap.pic_buy_default;
        }
    }

    public int getDuration() {
        // Goods outside category 1 have no duration and return 0, as does any goodNameId outside 1
        // to 5; the id order matches getVirtualGoodsDetailPic.
        if (categoryId != 1) return 0;

        switch (goodNameId) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 7;
            case 4:
                return 14;
            case 5:
                return 30;
        }
        return 0;
    }

    public static int getVoucherId(int duration) {
        /**
         * 对应的抵用券ID
         */
        int mVoucherId;
        // Inverse of the duration table: getVoucherId(getDuration()) gives back goodNameId 1 to 5
        // for category 1 goods. For example, goodNameId 4 gives duration 14 and voucher 4, while
        // duration 0 gives NO_VALUE.
        switch (duration){
            case 1:
                mVoucherId=1;
                break;
            case 3:
                mVoucherId=2;
                break;
            case 7:
                mVoucherId=3;
                break;
            case 14:
                mVoucherId=4;
                break;
            case 30:
                mVoucherId=5;
                break;
            default:
                mVoucherId=NO_VALUE;
                break;
        }

        return mVoucherId;
    }
}
