package com.sollatix.redesign.entity;

/**
 * One record of the target-heart-rate history list.
 */
public class THRRecorder {

    /** Start, ms since the epoch. */
    private long startTime;
    /** Length in seconds. */
    private int duration;
    private int avgHeartRate;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }
}
