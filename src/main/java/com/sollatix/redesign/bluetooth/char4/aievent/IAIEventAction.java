/*
 * Contract for one AI event type; AbsAIEventAction.process calls getLastAIEvent, canUpload,
 * canNotify and setLastAIEvent in that order.
 */
package com.sollatix.redesign.bluetooth.char4.aievent;

import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.redesign.entity.AIEvent;

public interface IAIEventAction {
    boolean canUpload();

    AIEvent getLastAIEvent();

    void process(int codeId, int occurTimeStamp, TypeEntity typeEntity);

    void setLastAIEvent();

    boolean canNotify();

    String notifyMsg();
}
