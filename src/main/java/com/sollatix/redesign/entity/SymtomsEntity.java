/*
 * One recorded event decoded by Gson, plus two lookups that turn its state code into a display
 * label and an icon resource. Both switch on stateCodeId over the codes 1 to 8, so the two must be
 * kept in step when a code is added.
 */
package com.sollatix.redesign.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;

public class SymtomsEntity extends FFBaseBean {
    /**
     * Filled from the JSON key pose_id, not a key matching the field name. Both lookups below
     * switch on this value.
     */
    @SerializedName("pose_id")
    private int stateCodeId;
    /**
     * Has no SerializedName, so Gson reads the key symsCodeId.
     */
    private String symsCodeId;
    @SerializedName("event_time")
    private String occurTime;
    @SerializedName("event_desc")
    private String desc;
    @SerializedName("sym_name")
    private String symsName;
    @SerializedName("event_rec_id")
    private long eventId;

    public int getStateCodeId() {
        return stateCodeId;
    }

    public void setStateCodeId(int stateCodeId) {
        this.stateCodeId = stateCodeId;
    }

    public String getSymsCodeId() {
        return symsCodeId;
    }

    public void setSymsCodeId(String symsCodeId) {
        this.symsCodeId = symsCodeId;
    }

    public String getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSymsName() {
        return symsName;
    }

    public void setSymsName(String symsName) {
        this.symsName = symsName;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * Resolves the label through StringUtils each time it is called. Any code outside 1 to 8, such
     * as the 0 left by a missing pose_id, yields the unknown label.
     */
    public String getCurrentStateText() {
        switch (stateCodeId) {
            case 1:
                return StringUtils.getString(R.string.meal);
            case 2:
                return StringUtils.getString(R.string.sleep);
            case 3:
                return StringUtils.getString(R.string.sport);
            case 4:
                return StringUtils.getString(R.string.active);
            case 5:
                return StringUtils.getString(R.string.rest);
            case 6:
                return StringUtils.getString(R.string.tire);
            case 7:
                return StringUtils.getString(R.string.wc);
            case 8:
                return StringUtils.getString(R.string.other);
            default:
                return StringUtils.getString(R.string.unkown);
        }
    }
    /**
     * Unlike the label lookup, this default reuses the meal icon. For stateCodeId 0 the text reads
     * unknown while the icon is the same as for code 1.
     */
    public int getCurrentStateIconRes() {
        switch (stateCodeId) {
            case 1:
                return R.mipmap.meal_selected;
            case 2:
                return R.mipmap.sleep_selected;
            case 3:
                return R.mipmap.sport_selected;
            case 4:
                return R.mipmap.activity_selected;
            case 5:
                return R.mipmap.rest_selected;
            case 6:
                return R.mipmap.tire_selected;
            case 7:
                return R.mipmap.wc_selected;
            case 8:
                return R.mipmap.other_selected;
            default:
                return R.mipmap.meal_selected;
        }
    }
}
