/*
 * Builds the common parameters that the CommonParamsInterceptor base class asks for. The header
 * and query maps are always empty. Every form body gets an API version, a src value, the app
 * version name, the manufacturer and model, and an OS version. AppMode.isMedical() decides the src
 * value and whether the TelephonyDelegate device flag is added. In medical mode it also extends
 * the OS version from Build.DISPLAY.
 */
package com.sollatix.demo.net;

import android.os.Build;
import android.text.TextUtils;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.flavors.TelephonyDelegate;
import com.sollatix.medical.model.AppMode;
import com.obdero.extern.network.CommonParamsInterceptor;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 自定义添加App公共参数接口
 */
public class CommonInterceptor extends CommonParamsInterceptor {

    private static final String TAG = "CommonInterceptor";

    /**
     * Private, so instances come only from create().
     */
    private CommonInterceptor() { }

    public static CommonInterceptor create() {
        return new CommonInterceptor();
    }

    @Override
    public Map<String, String> getHeaderMap() {
        // A fresh empty map is returned on each call, so no common headers are added.
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getQueryParamMap() {
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getFormBodyParamMap() {
        Logger.v(TAG, "--->开始添加统一参数...");
        Map<String, String> formBody = new HashMap<>();
        formBody.put("apiVer", "1.0.1");
        if (AppMode.isMedical()) {
            formBody.put("src", "3");
            formBody.put("IMEI", TelephonyDelegate.getDeviceFlag(AppContext.mAppContext));
        } else {
            formBody.put("src", "2");
        }
        // App版本号
        formBody.put("appVer", AppUtils.getVersionName(AppContext.mAppContext));
        // 手机型号
        formBody.put("phoneModel", android.os.Build.MANUFACTURER + ":" + Build.MODEL);
        // 手机操作系统版本
        String phoneOsVer = android.os.Build.VERSION.RELEASE;
        // With RELEASE "10" and DISPLAY "A_B_C", the split gives [A, B, C] and phoneOsVer becomes
        // "10-A_C". A DISPLAY with fewer than three parts leaves RELEASE unchanged.
        if (AppMode.isMedical()) {
            String display = Build.DISPLAY;
            if (!TextUtils.isEmpty(display)) {
                String[] split = display.split("_");
                if (split.length >= 3) {
                    phoneOsVer += "-" + split[0] + "_" + split[2];
                }
            }
        }
        formBody.put("phoneOsVer", phoneOsVer);
        return formBody;
    }

}
