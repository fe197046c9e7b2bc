/*
 * Holds one status message for display: a type code from the seven INFO_TYPE constants, icon and
 * label resource ids, the message text and a visibility flag. The Type annotation lets lint check
 * that the constructor receives only those constants. toString prints every field.
 */
package com.sollatix.redesign.entity;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * desc   : 数据实体
 */

public class InformationEntity {
    public static final int INFO_TYPE_PERIPHERAL_CONNECTED=1;
    public static final int INFO_TYPE_PERIPHERAL_DISCONNECT=2;
    public static final int INFO_TYPE_ELECTRODE_OFF=3;
    public static final int INFO_TYPE_BASELINE_ERR=4;
    public static final int INFO_TYPE_NOISE=5;
    public static final int INFO_TYPE_UPLOAD_SERVER=6;
    public static final int INFO_TYPE_ALIVE_SETTING_REMIND=7;
    /**
     * SOURCE retention means the check exists only at build time; nothing blocks an out-of-range
     * int at run time, and setType takes a plain int without the annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({INFO_TYPE_PERIPHERAL_CONNECTED,INFO_TYPE_PERIPHERAL_DISCONNECT,INFO_TYPE_ELECTRODE_OFF,
            INFO_TYPE_BASELINE_ERR,INFO_TYPE_NOISE,INFO_TYPE_UPLOAD_SERVER,INFO_TYPE_ALIVE_SETTING_REMIND})
    public @interface Type {

    }
    private int type;
    private int iconResId;
    private int typeResId;
    private String content;
    private boolean isVisiable;

    public InformationEntity(@Type int type, int iconResId, int typeResId, String content, boolean isVisiable) {
        this.type=type;
        this.iconResId = iconResId;
        this.typeResId = typeResId;
        this.content = content;
        this.isVisiable = isVisiable;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTypeResId() {
        return typeResId;
    }

    public void setTypeResId(int typeResId) {
        this.typeResId = typeResId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isVisiable() {
        return isVisiable;
    }

    public void setVisiable(boolean visiable) {
        isVisiable = visiable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // content is wrapped in single quotes so an empty or space-padded message stays visible; a
        // null content prints as 'null'.
        final StringBuffer sb = new StringBuffer("InformationEntity{");
        sb.append("type=").append(type);
        sb.append(", iconResId=").append(iconResId);
        sb.append(", typeResId=").append(typeResId);
        sb.append(", content='").append(content).append('\'');
        sb.append(", isVisiable=").append(isVisiable);
        sb.append('}');
        return sb.toString();
    }
}
