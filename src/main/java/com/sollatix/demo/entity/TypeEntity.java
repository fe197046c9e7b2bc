/*
 * Describes one selectable code entry that carries display data, a checked flag and an extraValue
 * string, and moves between components as a Parcel. isNormal and isOther test codeString against
 * fixed words. getLimit and isSameType parse extraValue into the nested ExtraValue through
 * SpCacheManager.toClassFromJson on every call, with nothing cached. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollatix.demo.cache.SpCacheManager;

import java.util.Arrays;

public class TypeEntity implements Parcelable {

    private String codeName;
    private int codeId;
    private String typeNo;
    private int orderNum;
    private int iconResId;
    private boolean checked;
    private String codeString;
    private String codeValue;
    private String remark;
    private String extraValue;

    /**
     * Reads in writeToParcel's order, and checked travels as one byte, where any non-zero value
     * reads back as true.
     */
    protected TypeEntity(Parcel in) {
        codeName = in.readString();
        codeId = in.readInt();
        typeNo = in.readString();
        orderNum = in.readInt();
        iconResId = in.readInt();
        checked = in.readByte() != 0;
        codeString = in.readString();
        codeValue = in.readString();
        remark = in.readString();
        extraValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeName);
        dest.writeInt(codeId);
        dest.writeString(typeNo);
        dest.writeInt(orderNum);
        dest.writeInt(iconResId);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(codeString);
        dest.writeString(codeValue);
        dest.writeString(remark);
        dest.writeString(extraValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds a TypeEntity from a Parcel.
     */
    public static final Creator<TypeEntity> CREATOR = new Creator<TypeEntity>() {
        @Override
        public TypeEntity createFromParcel(Parcel in) {
            return new TypeEntity(in);
        }

        @Override
        public TypeEntity[] newArray(int size) {
            return new TypeEntity[size];
        }
    };

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public int getCodeId() {
        return codeId;
    }

    public void setCodeId(int codeId) {
        this.codeId = codeId;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(String typeNo) {
        this.typeNo = typeNo;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCodeString() {
        return codeString;
    }

    public void setCodeString(String codeString) {
        this.codeString = codeString;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    @Override
    public String toString() {
        // iconResId is not included in this text.
        return "TypeEntity{" +
                "codeName='" + codeName + '\'' +
                ", codeId=" + codeId +
                ", typeNo='" + typeNo + '\'' +
                ", orderNum=" + orderNum +
                ",checked=" + checked +
                ",codeString=" + codeString +
                ",codeValue=" + codeValue +
                ",remark=" + remark +
                ",extraValue" + extraValue +
                '}';
    }

    public TypeEntity() {
    }

    public boolean isNormal(){
        // The match is exact and case-sensitive, and a null or empty codeString gives false
        // without calling equals.
        return !TextUtils.isEmpty(codeString) && codeString.equals("normal");
    }

    public boolean isOther(){
        return !TextUtils.isEmpty(codeString) && codeString.equals("other");
    }


    public int[] getLimit(){
        // The contains check is a plain substring test on the raw text, run before parsing so the
        // parse is skipped when the word is absent. Any text containing "limit" anywhere passes,
        // and a null parse result also gives null, so callers must handle null.
        if(TextUtils.isEmpty(extraValue) || !extraValue.contains("limit")){
            return null;
        }
        ExtraValue value = SpCacheManager.toClassFromJson(extraValue,ExtraValue.class);
        if(value == null){
            return null;
        }
        // Each call parses afresh, so each call returns a new array, and changing it does not
        // alter extraValue.
        return value.getLimit();
    }

    public boolean isSameType(String rule){
        // Parses extraValue without the emptiness check that getLimit makes. The result is false
        // when parsing yields nothing or the parsed rule is empty. rule must be non-null whenever
        // a parsed rule is present, since equals is called on it.
        ExtraValue value = SpCacheManager.toClassFromJson(extraValue,ExtraValue.class);
        if(value != null && !TextUtils.isEmpty(value.getRule())){
            return rule.equals(value.getRule());
        }
        return false;
    }

    /**
     * The parsed form of extraValue, holding a rule string and an int array of limits. It is also
     * Parcelable on its own.
     */
    public static class ExtraValue implements Parcelable{
        private String rule;
        private int[] limit;

        protected ExtraValue(Parcel in) {
            rule = in.readString();
            // createIntArray reads the length-prefixed array that writeIntArray writes, and a null
            // array round-trips as null.
            limit = in.createIntArray();
        }

        public ExtraValue() {
        }

        public static final Creator<ExtraValue> CREATOR = new Creator<ExtraValue>() {
            @Override
            public ExtraValue createFromParcel(Parcel in) {
                return new ExtraValue(in);
            }

            @Override
            public ExtraValue[] newArray(int size) {
                return new ExtraValue[size];
            }
        };

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public int[] getLimit() {
            return limit;
        }

        public void setLimit(int[] limit) {
            this.limit = limit;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(rule);
            dest.writeIntArray(limit);
        }
        @Override
        public String toString() {
            return "ExtraValue{" +
                    "rule='" + rule + '\'' +
                    ", limit=" + Arrays.toString(limit) +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
