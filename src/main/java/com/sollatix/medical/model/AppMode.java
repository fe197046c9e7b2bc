/*
 * Answers app-wide mode questions from two fixed flags and, for the medical checks, from values
 * read through SpCacheManager with a Context. isMedical gates every medical query, and because it
 * returns false those queries short-circuit to false without reading stored settings.
 */
package com.sollatix.medical.model;

import android.content.Context;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.medical.BaseUrlSelector;

public class AppMode {
    /**
     * ECG_DYNAMIC and ECG_MONITOR are the values compared against
     * SpCacheManager.getMedicalECGModel, though only ECG_MONITOR is tested in this class.
     */
    public static final int ECG_DYNAMIC = 0;
    public static final int ECG_MONITOR = 1;


    public static boolean isNoMedicalMode() {
        return !isMedical();
    }

    public static boolean isMonitorMode() {
        return isMonitorMode(AppContext.mAppContext);
    }

    private static boolean isMonitorMode(Context context) {
        // The && short-circuits, so the stored ECG model is read only when isMedical() is true;
        // with it returning false this result is always false.
        return isMedical() && SpCacheManager.getMedicalECGModel(context) == ECG_MONITOR;
    }

    public static boolean dataUploadIsRefused(Context con) {
        // Upload is refused exactly when medical production mode is active; no separate check is
        // added.
        return isMedicalProductionMode(con);
    }

    public static boolean isMedicalProductionMode(Context context) {
        return isMedical() && SpCacheManager.getMedicalRunMode(context) == BaseUrlSelector.MEDICAL_MODE_PRODUCTION;
    }

    public static boolean isMedicalDevMode(Context context) {
        return isMedical() && SpCacheManager.getMedicalRunMode(context) == BaseUrlSelector.MEDICAL_MODE_DEV;
    }

    public static boolean isMarketMode() {
        return true;
    }

    public static boolean isMedical() {
        // Gate for every medical check here: returning false makes isNoMedicalMode true and the
        // monitor, production and dev checks false.
        return false;
    }

    public static boolean isRedesignMode(){
        return false;
    }
}
