/*
 * Limits slow-heartbeat uploads through time slot 1 of the cached occurrence times. An upload is
 * allowed only more than 300 seconds after the stored time, which it then replaces: with 1000
 * stored, 1300 is refused and 1301 passes.
 */
package com.sollatix.redesign.bluetooth.char4.aievent;

/**
 * 心跳过慢
 */
public class Bradycardia extends BPMEventAction {
    @Override
    public boolean canUpload() {
        boolean isUpload = false;
        // 必须大于上次存储时间300秒
        final int[] lastOccurTime = lastAIEvent.getLastOccurTime();
        if (currentOccurTimeStamp - lastOccurTime[lastOccurTimeEventArrayIndex()] > 300) {
            lastOccurTime[lastOccurTimeEventArrayIndex()] = currentOccurTimeStamp;
            isUpload = true;
        }
        return isUpload;
    }

    @Override
    protected int lastOccurTimeEventArrayIndex() {
        return 1;
    }
}
