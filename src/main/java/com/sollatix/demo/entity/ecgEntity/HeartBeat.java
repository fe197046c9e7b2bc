/*
 * Pairs a heart-rate value with its time kept as text, through plain accessors with no parsing or
 * range checks.
 */
package com.sollatix.demo.entity.ecgEntity;

/**
 * 心跳
 */

public class HeartBeat {
    private int heartBeat;

    private String time;

    public int getHeartBeat() {
        return heartBeat;
    }

    public void setHeartBeat(int heartBeat) {
        this.heartBeat = heartBeat;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
