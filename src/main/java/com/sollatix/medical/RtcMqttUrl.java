/*
 * Returns the broker URI for the MQTT client, choosing between two fixed hosts by app mode and the
 * cached run mode.
 */
package com.sollatix.medical;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.medical.model.AppMode;

public class RtcMqttUrl {

    public static String getUrl(){
            String mClinicalObjectUrl = "tcp://test-emqx.mqtt-host.example:1883";
            if(AppMode.isMedical()){
                    int medicalRunMode = SpCacheManager.getMedicalRunMode(AppContext.mAppContext);
                    // In medical mode the second host is used only when the run mode is neither
                    // production nor dev; market mode always uses it, and other modes keep the
                    // default.
                    if (medicalRunMode != BaseUrlSelector.MEDICAL_MODE_PRODUCTION && medicalRunMode != BaseUrlSelector.MEDICAL_MODE_DEV) {
                            mClinicalObjectUrl = "tcp://emqx.mqtt-host.example:1883";
                    }
            } else if(AppMode.isMarketMode()){
                    mClinicalObjectUrl = "tcp://emqx.mqtt-host.example:1883";
            }
            return mClinicalObjectUrl;
    }
}
