/*
 * Keeps a history of recent bpm codes in the cached last event. fillLastBpmCode either clears it
 * or shifts it left and appends the current code, so [0,3,2] with code 1 becomes [3,2,1].
 */
package com.sollatix.redesign.bluetooth.char4.aievent;

import java.util.Arrays;

public abstract class BPMEventAction extends AbsAIEventAction {

    protected void fillLastBpmCode(boolean reset) {
        final int[] lastBpmCode = lastAIEvent.getLastBpmCode();
        if (reset) {
            Arrays.fill(lastBpmCode, 0);
        } else {
            // 整体左移一位，末位写入当前事件ID
            for (int i = 0; i < lastBpmCode.length - 1; i++) {
                lastBpmCode[i] = lastBpmCode[i + 1];
            }
            lastBpmCode[lastBpmCode.length - 1] = eventCodeId;
        }
    }

}
