/*
 * Holds two totals, beats and times, that Gson decodes as longs from keys of the same names. A
 * missing key leaves its value at 0.
 */
package com.sollatix.redesign.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;

public class SumEcgInfoEntity  extends FFBaseBean {

    @SerializedName("beats")
    private long beats;
    @SerializedName("times")
    private long times;

    public long getBeats() {
        return beats;
    }

    public void setBeats(long beats) {
        this.beats = beats;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }
}
