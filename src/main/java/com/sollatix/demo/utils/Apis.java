/*
 * Picks the server base address: in medical mode the address depends on the stored medical run
 * mode, and in every other mode it is the flavor's BASE constant.
 */
package com.sollatix.demo.utils;

import android.content.Context;

import com.flavors.utils.FlavorConstant;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.medical.model.AppMode;

public class Apis {
    public static final String BASE = FlavorConstant.BASE;


    /**
     * 医疗模式下按运行模式选择服务器地址，否则使用渠道配置的地址
     * @return
     */
    public static String getBaseUrl(Context context){
        if (AppMode.isMedical()){
            // A null context falls back to the application context, so callers without a UI
            // context can still read the stored run mode.
            int runMode = SpCacheManager.getMedicalRunMode((context != null) ? context : AppContext.mAppContext);
            // Run modes 0 and 2 both select the test server; any other value, such as 1, selects
            // the beta server.
            if (runMode == 2 || runMode == 0){
                return "http://test.ecg-service.example:8086/ecg";
            }else {
                return "http://beta.ecg-service.example:8082/beta";
            }
        }else {
            return BASE;
        }
    }

    public static final String EASE_APP_KEY = FlavorConstant.EASE_APP_KEY;
}
