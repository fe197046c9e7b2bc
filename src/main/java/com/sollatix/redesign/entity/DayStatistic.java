/*
 * Models one day's ECG statistics response: a nested duration summary read from the "rep" key, a
 * beat summary, a bpm series, and two coordinate arrays for the Lorenz plot and the heart-rate
 * curve. Gson fills the nested static classes together with the outer object. toString turns the
 * whole tree back into indented JSON.
 */
package com.sollatix.redesign.entity;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class DayStatistic extends FFBaseBean {
    /**
     * "rep": {},
     * "beat": {},
     * "bpm": [],
     * "lorenz": [[1,2,3],[1,2,3],[1,2,3]]
     */

    @SerializedName("rep")
    private Duration duration;
    /**
     * Read from the key "beat" by field name; it is null if the response omits it, so check it
     * before reading the counts.
     */
    private Beat beat;
    private int[] bpm;

    /**
     * 洛仑兹图点坐标
     */
    private int[][] lorenz;

    /**
     * 心电曲线坐标
     */
    private long[][] hr;

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public Beat getBeat() {
        return beat;
    }

    public void setBeat(Beat beat) {
        this.beat = beat;
    }

    public int[] getBpm() {
        return bpm;
    }

    public void setBpm(int[] bpm) {
        this.bpm = bpm;
    }

    public int[][] getLorenz() {
        return lorenz;
    }

    public void setLorenz(int[][] lorenz) {
        this.lorenz = lorenz;
    }

    public long[][] getHr() {
        return hr;
    }

    public void setHr(long[][] hr) {
        this.hr = hr;
    }

    @Override
    public String toString() {
        // Builds a new pretty-printing Gson on every call and serializes this object. The output
        // therefore uses the annotated names "rep", "validationDuration" and "ecgDuration" rather
        // than the Java field names.
        return new GsonBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(this);
    }

    /**
     * Both durations are ints read under "validationDuration" and "ecgDuration", so they can be
     * compared directly, e.g. validation 3000 against total 3600 is about 83 percent.
     */
    public static class Duration extends FFBaseBean {

        /**
         * 记录ID
         */
        private long repId;

        /**
         * 有效总时长
         */
        @SerializedName("validationDuration")
        private int validation;

        /**
         * 记录总时长
         */
        @SerializedName("ecgDuration")
        private int total;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getValidation() {
            return validation;
        }

        public void setValidation(int validation) {
            this.validation = validation;
        }

        public long getRepId() {
            return repId;
        }

        public void setRepId(long repId) {
            this.repId = repId;
        }
    }

    /**
     * ectopicBeatStr is kept as the raw comma-separated text such as "1,3,4"; nothing in this
     * class splits it or checks it against ectopicBeatNum.
     */
    public static class Beat extends FFBaseBean {
        /**
         * "beatNum": 2,
         * "ectopicBeatNum": 1,
         * "ectopicBeatStr": "1,2,3"
         */

        /**
         * 心搏数
         */
        private int beatNum;

        /**
         * 异位心搏数
         */
        private int ectopicBeatNum;

        /**
         * 异位心搏记录,以逗号隔开.
         * 例:1,3,4
         */
        private String ectopicBeatStr;

        public int getBeatNum() {
            return beatNum;
        }

        public void setBeatNum(int beatNum) {
            this.beatNum = beatNum;
        }

        public int getEctopicBeatNum() {
            return ectopicBeatNum;
        }

        public void setEctopicBeatNum(int ectopicBeatNum) {
            this.ectopicBeatNum = ectopicBeatNum;
        }

        public String getEctopicBeatStr() {
            return ectopicBeatStr;
        }

        public void setEctopicBeatStr(String ectopicBeatStr) {
            this.ectopicBeatStr = ectopicBeatStr;
        }
    }
}
