/*
 * Takes each minute of heart data and sends it to the event actions: a long pause raises event 5,
 * an atrial fibrillation start raises event 6, and then the minute's bpm and noise rate go to the
 * bpm code computer. One shared instance, built on first use, owns the computer and both actions.
 * Each action gets its type record from that computer. The last AF start that was raised is stored
 * per segment, so later minutes that report the same start skip it.
 */
package com.sollatix.redesign.bluetooth.char4.aievent;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.redesign.bluetooth.char4.aievent.bpm.BpmCodeComputer1;
import com.sollatix.redesign.bluetooth.char4.aievent.bpm.IBpmCodeComputer;

/**
 * <p>
 * 工作流程：
 * 1、设置指定的计算器
 * 2、通知分钟心率给计算器
 * 3、计算器通知心跳结果给监听器；触发类型
 * 4、监听器判断是否符合上传规则和通知规则，进行规则处理
 * </p>
 */
public class AIEventManager {
    private final IBpmCodeComputer bpmCodeComputer;
    private final IAIEventAction atrialFibrillation;
    private final IAIEventAction longPause;
    /**
     * Volatile so that the double-checked creation in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile AIEventManager instance = null;

    private AIEventManager() {
        bpmCodeComputer = new BpmCodeComputer1();
        atrialFibrillation = new AtrialFibrillation();
        longPause = new LongPause();
    }

    public static AIEventManager getInstance() {
        if (instance == null) {
            synchronized (AIEventManager.class) {
                if (instance == null) {
                    instance = new AIEventManager();
                }
            }
        }
        return instance;
    }

    public void getTypeNameByTypeNo() {
        bpmCodeComputer.getTypeNameByTypeNo();
    }

    public void process(long segmentId, int occurTimeStamp, MinuteInfo minuteInfo) {
        // The long-pause check runs only when the minute asks for it and an RR event is found for
        // the computer's RR duration.
        if (minuteInfo.needUploadRRLongPause) {
            if (minuteInfo.hasRRAIEvent(bpmCodeComputer.getRRDuration())) {
                longPause.process(5, occurTimeStamp, bpmCodeComputer.getTypeEntity(5));
            }
        }
        final int AFAIEventOccurTimeStamp = minuteInfo.hasAFAIEvent();
        final int afaiEventUploadedBeginPos = SpCacheManager.getAFAIEventUploadedBeginPos(AppContext.mAppContext, segmentId);
        // 只有这次找到的AF字段的第一个位置大于0且和上次上传记录中的开始位置不相同，才需要进行上传
        if (AFAIEventOccurTimeStamp > 0 && AFAIEventOccurTimeStamp != afaiEventUploadedBeginPos) {
            // This is saved before the action runs, so the same start is not raised again for this
            // segment. For example, with 1200 stored, a found 1200 is skipped, while a found 1260
            // is saved and raised.
            SpCacheManager.setAFAIEventUploadedBeginPos(AppContext.mAppContext, segmentId, AFAIEventOccurTimeStamp);
            atrialFibrillation.process(6, occurTimeStamp, bpmCodeComputer.getTypeEntity(6));
        }
        bpmCodeComputer.process(minuteInfo.bpm, occurTimeStamp, minuteInfo.noiseRate);
    }

    public int getRRDuration() {
        return bpmCodeComputer.getRRDuration();
    }
}
