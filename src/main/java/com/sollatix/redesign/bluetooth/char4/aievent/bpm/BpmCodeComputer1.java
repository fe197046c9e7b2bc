/*
 * Maps an ECG heart rate to a bpm code and passes that code to a tachycardia or bradycardia event
 * handler. Threshold entries for type "CD230" are loaded into aiTypeEntity through RetrofitManger,
 * but only in no-medical mode. getBpmCode checks the "bpm" ranges in that list and falls back to
 * fixed thresholds when the list is empty or no range matches. process hands codes 1–3 to
 * tachycardia and code 4 to bradycardia, each with the type entity for that code. getRRDuration
 * reads the "rr" entry from the same list.
 */
package com.sollatix.redesign.bluetooth.char4.aievent.bpm;

import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.bluetooth.char4.aievent.Bradycardia;
import com.sollatix.redesign.bluetooth.char4.aievent.IAIEventAction;
import com.sollatix.redesign.bluetooth.char4.aievent.Tachycardia;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc ： 默认的bpmcode计算类，如果服务器codeId 不等于 1,2,3,4,不能使用此类!
 */
public class BpmCodeComputer1 implements IBpmCodeComputer{

    private static final String TAG = "BpmCodeComputer1" ;

    /**
     * Written by the request callback and read by getBpmCode, getTypeEntity and getRRDuration; it
     * stays empty until a request succeeds.
     */
    public final List<TypeEntity> aiTypeEntity = new ArrayList<>();

    //code = 1，2，3 阈值大于等于150
    public IAIEventAction tachycardia = new Tachycardia();

    //code = 4 阈值小于等于40
    public IAIEventAction bradycardia = new Bradycardia();

    @Override
    public void getTypeNameByTypeNo() {
        if(AppMode.isNoMedicalMode()){
            RetrofitManger.getTypeNameByTypeNo("CD230", new HttpResObserver<List<TypeEntity>>() {
                @Override
                public void onRequestResult(List<TypeEntity> list) {
                    // Clearing first makes a repeated fetch replace the entries instead of
                    // appending duplicates.
                    aiTypeEntity.clear();
                    aiTypeEntity.addAll(list);
                    for(TypeEntity entity:aiTypeEntity){
                        Logger.v(TAG, "extraValue:"+entity.getExtraValue() +",codeId = ");
                    }
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                    Logger.e(TAG, "getTypeNameByTypeNo(CD230) error:", throwable);
                    // On failure the list keeps its previous contents, so an empty list keeps
                    // getBpmCode on the default thresholds.
                    return true;
                }
            });
        }
    }

    @Override
    public void process(int ecgHeartRate, int occurTime, int noiseRate) {
        //判断为心率的工作大于0
        if(ecgHeartRate > 0 && noiseRate < 20){
            int bpmCode = getBpmCode(ecgHeartRate);

            // Any other code, including -1 from the fallback, matches no case and raises no event.
            switch (bpmCode){
                case 1:
                case 2:
                case 3:
                    // getTypeEntity returns null when no entry has this code, for example before
                    // the fetch completes, so the handler must accept null.
                    tachycardia.process(bpmCode, occurTime, getTypeEntity(bpmCode));
                    break;
                case 4:
                    bradycardia.process(bpmCode, occurTime, getTypeEntity(bpmCode));
                    break;
            }

        }
    }


    //计算当前心率对应的codeId
    public int getBpmCode(int ecgHeartRate){

        // With no server entries the fixed thresholds in getDefaultBpmCode decide the code.
        if(aiTypeEntity.size() == 0){
            return getDefaultBpmCode(ecgHeartRate);
        }

        int bpmCode = -1;

        boolean isFind = false;
        for (int i = 0, size = aiTypeEntity.size(); i < size; i++) {

            TypeEntity typeEntity = aiTypeEntity.get(i);

            // Only "bpm" entries take part, and the first matching one in list order wins.
            if(typeEntity.isSameType("bpm")){
                int[] limit = typeEntity.getLimit();
                if(limit != null && limit.length == 2){
                    // An ordered pair is an inclusive range: with limits [150,179], rates 150
                    // through 179 match.
                    if(limit[1] >= limit[0]){
                        if(ecgHeartRate >= limit[0] && ecgHeartRate <= limit[1]){
                            bpmCode = typeEntity.getCodeId();
                            isFind = true;
                            break;
                        }
                    }else{
                        // A pair whose upper value is below its lower value works as a lower bound
                        // only: with [200,0], a rate of 210 matches.
                        if(ecgHeartRate >= limit[0]){
                            bpmCode = typeEntity.getCodeId();
                            isFind = true;
                            break;
                        }
                    }
                }
            }
        }

        // If a "bpm" entry exists but no range matches, the fixed thresholds still apply.
        return isFind ? bpmCode : getDefaultBpmCode(ecgHeartRate);
    }

    /**
     * Returns the first entry with this codeId, whatever its type, or null when none has it.
     */
    public TypeEntity getTypeEntity(int codeId){
        for(int i = 0 ; i < aiTypeEntity.size(); i++){
            TypeEntity typeEntity = aiTypeEntity.get(i);
            if(typeEntity.getCodeId() == codeId){
                return typeEntity;
            }
        }

        return null;
    }

    /**
     * 获取房颤的RR间距
     */
    public int getRRDuration() {
        if (aiTypeEntity.size() != 0) {
            for (int i = 0, length = aiTypeEntity.size(); i < length; i++) {
                TypeEntity  entity = aiTypeEntity.get(i);
                // Only the first "rr" entry with a non-empty limit is used, and only its first
                // value; otherwise the method returns 3000.
                if (entity.isSameType("rr")) {
                    int[] limit = entity.getLimit();
                    if (limit != null && limit.length > 0) {
                        return limit[0];
                    }
                }
            }
        }

        return 3000;
    }

    /**
     * 通过bpm，得到bpmcode ，默认1,2,3,4
     */
    protected int getDefaultBpmCode(int bpm){

        // Checks run from the highest threshold down: 210 gives 1, 190 gives 2, 150 gives 3, 35
        // gives 4, and 100 or 0 gives -1.
        if(bpm >= 200){
            return 1;
        }else if(bpm >= 180){
            return 2;
        }else if(bpm >= 150){
            return 3;
        }else if(bpm <= 40 && bpm > 0){
            return 4;
        }else {
            return -1;
        }

    }

}
