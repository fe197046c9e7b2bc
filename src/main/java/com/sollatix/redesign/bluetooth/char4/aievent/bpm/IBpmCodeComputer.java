/*
 * Contract for turning heart rates into bpm codes and events, with lookups for a code's type
 * entity and for the RR duration.
 */
package com.sollatix.redesign.bluetooth.char4.aievent.bpm;

import com.sollatix.demo.entity.TypeEntity;

public interface IBpmCodeComputer {

    void getTypeNameByTypeNo();

    void process(int ecgHeartRate, int occurTime, int noiseRate);

    //计算当前心率对应的codeId
    public int getBpmCode(int bpm);

    public TypeEntity getTypeEntity(int codeId);

    //获取房颤的RR间距
    public int getRRDuration();


}
