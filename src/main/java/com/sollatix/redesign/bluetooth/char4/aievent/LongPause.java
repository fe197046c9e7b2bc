/*
 * Limits long-pause uploads to more than an hour apart through time slot 2 of the cached
 * occurrence times, storing the new time on each allowed upload.
 */
package com.sollatix.redesign.bluetooth.char4.aievent;

/**
 * 长停顿
 */
public class LongPause extends AbsAIEventAction {

    @Override
    public boolean canUpload() {
        final int[] lastOccurTime = lastAIEvent.getLastOccurTime();
        if (currentOccurTimeStamp - lastOccurTime[lastOccurTimeEventArrayIndex()] > 3600) {
            lastOccurTime[lastOccurTimeEventArrayIndex()] = currentOccurTimeStamp;
            return true;
        }
        return false;
    }

    @Override
    protected int lastOccurTimeEventArrayIndex() {
        return 2;
    }
}
