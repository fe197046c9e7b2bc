/*
 * Carries an order's payment channel, business type, fees, goods ids, unit price, count and
 * delivery address as public fields, and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types. CREATOR calls that constructor when a parcel is unpacked.
 */
package com.sollatix.redesign.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollatix.redesign.entity.AddressEntity;

public class OrderInfo implements Parcelable {

    public int payChannel;
    public int bizType;
    public int orderTypeId;
    public double totalFee;
    public double virtualDeductionFee;
    public long goodsCategoryId;
    public long goodsNameId;
    public double price;
    public int goodCount;

    public OrderInfo() {
    }

    public AddressEntity addressEntity;

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    /**
     * Reads in exactly the sequence writeToParcel writes; adding or reordering a field in one
     * method but not the other shifts every later value.
     */
    protected OrderInfo(Parcel in) {
        payChannel = in.readInt();
        bizType = in.readInt();
        orderTypeId = in.readInt();
        totalFee = in.readDouble();
        virtualDeductionFee = in.readDouble();
        goodsCategoryId = in.readLong();
        goodsNameId = in.readLong();
        price = in.readDouble();
        goodCount = in.readInt();
        addressEntity = in.readParcelable(AddressEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(payChannel);
        dest.writeInt(bizType);
        dest.writeInt(orderTypeId);
        dest.writeDouble(totalFee);
        dest.writeDouble(virtualDeductionFee);
        dest.writeLong(goodsCategoryId);
        dest.writeLong(goodsNameId);
        dest.writeDouble(price);
        dest.writeInt(goodCount);
        // The address is written last as a nested Parcelable; writeParcelable accepts null, and
        // readParcelable then gives back null.
        dest.writeParcelable(addressEntity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
