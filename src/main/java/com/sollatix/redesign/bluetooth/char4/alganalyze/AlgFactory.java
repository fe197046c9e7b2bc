/*
 * Builds the Alg used for analysis: always an AlgImpl2 for the download directory, with the device
 * model taken from the serial number.
 */
package com.sollatix.redesign.bluetooth.char4.alganalyze;

import com.sollatix.demo.utils.CardioguardDeviceUtils;

/**
 * 算法工厂类
 */
public final class AlgFactory {

    /**
     * 构建算法处理类。
     * 核心依据是ECG_Filter是单例还是多例模式实现
     */
    public static Alg createAdaptAlger(String downloadObjectDir,String deviceSN){
        return AlgImpl2.newInstance(downloadObjectDir, CardioguardDeviceUtils.getDeviceModel(deviceSN));
    }
}
