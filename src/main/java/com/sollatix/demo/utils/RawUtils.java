/*
 * Finds the bundled firmware raw resource for single-lead or multi-lead devices by name prefix.
 * getRawCardioGuardFirmware reflects over the fields of R.raw, tests each name against the prefix
 * chosen by getCardioGuardFirmware, and returns the matching name and its static int value in a
 * Serializable holder.
 */
package com.sollatix.demo.utils;

import android.text.TextUtils;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.log.Logger;

import java.io.Serializable;
import java.lang.reflect.Field;

public class RawUtils {

    private static final String TAG = "RawUtils";

    private static String CardioGuardFirmware_single = "cardioguard_firmware_s_";
    private static String CardioGuardFirmware_multi  = "cardioguard_firmware_m_";


    /**
     * Returns the first match in getDeclaredFields order, which reflection does not define, so the
     * pick among several files sharing a prefix is not fixed. With no match the holder has a null
     * name and resId 0; if getInt throws, the name is already set while resId stays 0.
     */
    public static CardioGuardFirmwareVersion getRawCardioGuardFirmware(boolean multiLead){
        CardioGuardFirmwareVersion cardioGuardFirmwareVersion = new CardioGuardFirmwareVersion();
        Field[] fields = R.raw.class.getDeclaredFields();
        try {
            if(fields != null && fields.length > 0){
                for(Field field : fields){
                    String name = field.getName();
                    if(!TextUtils.isEmpty(name)){
                        if(name.startsWith(getCardioGuardFirmware(multiLead))){
                            cardioGuardFirmwareVersion.name = name;
                            cardioGuardFirmwareVersion.resId = field.getInt(R.raw.class);
                            return cardioGuardFirmwareVersion;
                        }
                    }
                }
            }
        }catch (IllegalAccessException ex){
            Logger.e(TAG,"获取CardioGuardFirmware信息失败：filed = [" + fields[0] + "]",ex);
        }
        return cardioGuardFirmwareVersion;
    }




    public static String getCardioGuardFirmware(boolean multiLead){
        return multiLead ? CardioGuardFirmware_multi : CardioGuardFirmware_single;
    }

    public static class CardioGuardFirmwareVersion implements Serializable {
        public String name;
        public int resId;
    }

}
