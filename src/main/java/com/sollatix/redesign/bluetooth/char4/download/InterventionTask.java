/*
 * Holds a user id and device serial number, captured through the static newInstance factory, so
 * the task can be handed to an executor as a Runnable.
 */
package com.sollatix.redesign.bluetooth.char4.download;

/**
 * 与设备交互事务，比如用户注销时等
 */

public class InterventionTask implements Runnable{

    private long userId;
    private String sn;

    private InterventionTask(long userId, String sn) {
        this.userId = userId;
        this.sn = sn;
    }

    public static InterventionTask newInstance(long userId,String sn){
        return new InterventionTask(userId, sn);
    }

    @Override
    public void run() {

    }
}
