/*
 * Replaces the tachycardia handler with Tachycardia2 and uses codes 7–10 for fast rates, driven by
 * a sinus tachycardia run counter. The counter lives on the tachycardia handler's last AIEvent.
 * getBpmCode updates the counter on every accepted beat before it classifies the beat. A noisy
 * sample or a non-positive rate resets the counter through process. Server threshold entries are
 * not used for the bpm code here.
 */
package com.sollatix.redesign.bluetooth.char4.aievent.bpm;

import com.sollatix.redesign.bluetooth.char4.aievent.Tachycardia2;
import com.sollatix.redesign.entity.AIEvent;

public class BpmCodeComputer2 extends BpmCodeComputer1{


    /**
     * Only the tachycardia handler is swapped; bradycardia stays the parent's handler.
     */
    public BpmCodeComputer2() {
        //配合BpmCodeComputer2的逻辑，替换另一种子类型的逻辑处理
        tachycardia = new Tachycardia2();
    }

    @Override
    public void process(int ecgHeartRate, int occurTime, int noiseRate) {
        //判断为心率的工作大于0
        if(ecgHeartRate > 0 && noiseRate < 20){

            final int bpmCode = getBpmCode(ecgHeartRate);

            switch (bpmCode){
                case 7:
                case 8:
                case 9:
                case 10:
                    tachycardia.process(bpmCode, occurTime, getTypeEntity(bpmCode));
                    break;
                case 4:
                    bradycardia.process(bpmCode, occurTime, getTypeEntity(bpmCode));
                    break;
            }

        }else{
            //主要是针对噪声段或者无心率波形那一段，将窦性过速的计数重置
            tachycardia.getLastAIEvent().setSinusTachycardiaCount(0);
            tachycardia.setLastAIEvent();
        }
    }

    //计算当前心率对应的codeId
    public int getBpmCode(int ecgHeartRate){
        // The counter is raised before getDefaultBpmCode reads it, so the current beat already
        // counts toward the run.
        AIEvent lastAIEvent = tachycardia.getLastAIEvent();
        // Rates from 100 to 159 extend the run, and any other accepted rate resets it to 0.
        if(ecgHeartRate >= 100 && ecgHeartRate < 160){
            lastAIEvent.setSinusTachycardiaCount(lastAIEvent.getSinusTachycardiaCount()+1);
        }else{
            lastAIEvent.setSinusTachycardiaCount(0);
        }

        return getDefaultBpmCode(ecgHeartRate);
    }

    /**
     * 通过bpm，得到bpmcode ，默认7,8,9,10
     */
    @Override
    protected int getDefaultBpmCode(int bpm){

        if(bpm >= 200){
            return 7;
        }else if(bpm >= 160){
            return 8;
        }else if(bpm >= 100){

            // Beats 1–29 of an unbroken run in the 100–159 range give 9; from the 30th consecutive
            // beat the code is 10.
            if(tachycardia.getLastAIEvent().getSinusTachycardiaCount() < 30){
                return 9;
            }else{
                return 10;
            }

        }else if(bpm <= 40 && bpm > 0){
            return 4;
        }else{
            return -1;
        }

    }


}
