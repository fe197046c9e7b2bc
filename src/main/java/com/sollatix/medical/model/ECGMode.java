/*
 * Static checks of which ECG measurement mode and medical run mode apply, reading saved settings
 * through SpCacheManager; every check first requires isMedical(), so with it returning false all
 * of them return false.
 */
package com.sollatix.medical.model;

import android.content.Context;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.medical.BaseUrlSelector;

public class ECGMode {
    
    /**
     * Compared against the ECG model value saved in SpCacheManager.
     */
    public static final int ECG_DYNAMIC = 0;
    public static final int ECG_MONITOR = 1;
    
    
    /**
     * 当前ECG测量模式是否是重点监控
     */
    public static boolean isMonitorMode() {
        return isMonitorMode(AppContext.mAppContext);
    }
    
    /**
     * 当前ECG测量模式是否是重点监控
     */
    private static boolean isMonitorMode(Context context) {
        // Short-circuits, so the saved ECG model is read only when isMedical() is true.
        return isMedical() && SpCacheManager.getMedicalECGModel(context) == ECG_MONITOR;
        
    }
    
    /**
     * 数据是否禁止上传
     */
    public static boolean dataUploadIsRefused(Context context) {
        //目前只有正式版会拒绝上传
        return isMedicalProductionMode(context);
    }
    
    /**
     * 是否是医疗正式版
     */
    public static boolean isMedicalProductionMode(Context context) {
        return isMedical() && SpCacheManager.getMedicalRunMode(context) == BaseUrlSelector.MEDICAL_MODE_PRODUCTION;
    }
    
    /**
     * 是否是医疗开发版
     */
    public static boolean isMedicalDevMode(Context context) {
        return isMedical() && SpCacheManager.getMedicalRunMode(context) == BaseUrlSelector.MEDICAL_MODE_DEV;
    }

    public static boolean isMedical() {
        // Gates all the checks above.
        return false;
    }
}
