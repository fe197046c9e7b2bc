/*
 * Uploads a fast-heartbeat event when the last stored code is 0, when the new positive code is
 * lower than the last one (lower codes mark faster bands, 1 being above 200 bpm), or when more
 * than 300 seconds have passed in time slot 0.
 */
package com.sollatix.redesign.bluetooth.char4.aievent;

/**
 * 心跳过快
 */
public class Tachycardia extends BPMEventAction {
    @Override
    public boolean canUpload() {
        boolean isUpload = false;
        final int[] lastBpmCode = lastAIEvent.getLastBpmCode();
        final int[] lastOccurTime = lastAIEvent.getLastOccurTime();
        if (lastBpmCode[lastBpmCode.length - 1] == 0 || eventCodeId > 0 && eventCodeId < lastBpmCode[lastBpmCode.length - 1]
                || currentOccurTimeStamp - lastOccurTime[lastOccurTimeEventArrayIndex()] > 300) {
            lastOccurTime[lastOccurTimeEventArrayIndex()] = currentOccurTimeStamp;
            fillLastBpmCode(true);
            isUpload = true;
        }
        // This runs after any reset, so an upload leaves the history all zeros except this code at
        // the end.
        fillLastBpmCode(false);
        return isUpload;
    }

    @Override
    protected int lastOccurTimeEventArrayIndex() {
        return 0;
    }

}
