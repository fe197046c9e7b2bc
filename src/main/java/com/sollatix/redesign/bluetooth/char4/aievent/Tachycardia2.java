/*
 * Handles the heartbeat-rise codes 7 to 10. Codes 7 and 8 follow Tachycardia's band and 300-second
 * rule and share its time slot 0. Codes 9 and 10 fire only when the cached sinus tachycardia count
 * is exactly 5 or 30; this class reads that count but never changes it. Codes outside 7 to 10
 * never upload.
 */
package com.sollatix.redesign.bluetooth.char4.aievent;

/**
 * 心跳加快事件（事件ID 7~10）
 */
public class Tachycardia2 extends BPMEventAction {

    @Override
    public boolean canUpload() {
        boolean isUpload = false;
        final int[] lastBpmCode = lastAIEvent.getLastBpmCode();
        final int[] lastOccurTime = lastAIEvent.getLastOccurTime();

        switch (eventCodeId) {
            case 7:
            case 8:
                if (lastBpmCode[lastBpmCode.length - 1] == 0 || eventCodeId < lastBpmCode[lastBpmCode.length - 1]
                        || currentOccurTimeStamp - lastOccurTime[lastOccurTimeEventArrayIndex()] > 300) {
                    lastOccurTime[lastOccurTimeEventArrayIndex()] = currentOccurTimeStamp;
                    fillLastBpmCode(true);
                    isUpload = true;
                }
                fillLastBpmCode(false);
                break;
            case 9:
                // The match must be exact, so a count that goes past 5 without equalling it does
                // not upload; codes 9 and 10 leave the time slots and code history unchanged.
                if (lastAIEvent.getSinusTachycardiaCount() == 5) {
                    isUpload = true;
                }
                break;
            case 10:
                if (lastAIEvent.getSinusTachycardiaCount() == 30) {
                    isUpload = true;
                }
                break;
        }

        return isUpload;
    }

    @Override
    protected int lastOccurTimeEventArrayIndex() {
        return 0;
    }

    @Override
    public boolean canNotify() {
        // At those counts the notification skips the base 6-hour window and 3-hour spacing, and
        // lastNotifyTime is not updated.
        if (9 == eventCodeId
                && lastAIEvent.getSinusTachycardiaCount() == 5) {
            return true;
        }
        if (10 == eventCodeId
                && lastAIEvent.getSinusTachycardiaCount() == 30) {
            return true;
        }

        return super.canNotify();
    }

}
