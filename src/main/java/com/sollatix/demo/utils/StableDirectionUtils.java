/*
 * Computes a numeric id that combines the phone brand with the Android SDK level. getBrandId
 * starts from SDK_INT and adds a per-brand base that is a multiple of 1000. The Harmony base comes
 * from isHarmony, which probes a vendor class by reflection. Otherwise the base comes from
 * substring matches on the lowercased Build.BRAND, with sub-brands sharing their parent's base. An
 * empty brand, an SDK level below 23 or an unrecognised brand yields BRAND_ID_UNKNOW instead.
 */
package com.sollatix.demo.utils;

import android.os.Build;
import android.text.TextUtils;

public class StableDirectionUtils {

    /**
     * Not final and without an initializer, so it holds 0 until assigned; each unknown case in
     * getBrandId returns its current value.
     */
    public static int BRAND_ID_UNKNOW;
    /**
     * Bases are multiples of 1000 so the SDK level stays in the low digits: a Xiaomi phone on SDK
     * 30 gives 3000 + 30 = 3030.
     */
    public static final int BRAND_ID_HARMONY = 1000;
    public static final int BRAND_ID_HUAWEI  = 2000;
    public static final int BRAND_ID_XIAOMI  = 3000;
    public static final int BRAND_ID_VIVO    = 4000;
    public static final int BRAND_ID_OPPO    = 5000;
    public static final int BRAND_ID_SAMSUNG = 6000;
    public static final int BRAND_ID_ONEPLUS = 7000;
    public static final int BRAND_ID_MEIZU   = 8000;
    public static final int BRAND_ID_LENOVO  = 9000;
    public static final int BRAND_ID_HISENSE = 10000;
    public static final int BRAND_ID_MEITU   = 11000;
    public static final int BRAND_ID_ZTE     = 12000;
    public static final int BRAND_ID_SMARTISAN = 13000;
    public static final int BRAND_ID_NUBIA   = 14000;

    public static final String BRAND_HARMONY  = "harmony";
    public static final String BRAND_HUAWEI   = "huawei";
    public static final String BRAND_XIAOMI   = "xiaomi";
    public static final String BRAND_REDMI    = "redmi";
    public static final String BRAND_VIVO     = "vivo";
    public static final String BRAND_IQOO     = "iqoo";
    public static final String BRAND_OPPO     = "oppo";
    public static final String BRAND_HONOR    = "honor";
    public static final String BRAND_REALME   = "realme";
    public static final String BRAND_SAMSUNG  = "samsung";
    public static final String BRAND_ONEPLUS  = "oneplus";
    public static final String BRAND_MEIZU    = "meizu";
    public static final String BRAND_LENOVO   = "lenovo";
    public static final String BRAND_HISENSE  = "hisense";
    public static final String BRAND_MEITU    = "meitu";
    public static final String BRAND_ZTE      = "zte";
    public static final String BRAND_SMARTISAN = "smartisan";
    public static final String BRAND_NUBIA    = "nubia";

    /**
     * 根据SDK版本与手机品牌计算brandId：Build.VERSION.SDK_INT加上品牌对应的基数，未识别的品牌返回BRAND_ID_UNKNOW
     * @return brandId
     */
    public static int getBrandId(){
        //保证最高位是手机品牌，最低位是Android SDK 版本
        int brandId = Build.VERSION.SDK_INT;
        // Harmony is tested before the empty-brand and SDK checks, so a Harmony device on SDK 29
        // gets 1000 + 29 = 1029 even where those checks would give unknown.
        if(isHarmony()){
            brandId += BRAND_ID_HARMONY;
            return brandId;
        }
        String brand = Build.BRAND;
        if(TextUtils.isEmpty(brand)){
            return BRAND_ID_UNKNOW;
        }
        //SDK小于23时不区分品牌
        if(brandId < 23){
            return BRAND_ID_UNKNOW;
        }

        brand = brand.toLowerCase();
        // Substring tests run in branch order and the first hit wins: "honor" maps to the Huawei
        // base, "redmi" to Xiaomi, "realme" to OPPO and "iqoo" to vivo.
        if(brand.contains(BRAND_XIAOMI) || brand.contains(BRAND_REDMI)){
            brandId += BRAND_ID_XIAOMI;
        }else if(brand.contains(BRAND_HUAWEI) || brand.contains(BRAND_HONOR)){
            brandId += BRAND_ID_HUAWEI;
        }else if(brand.contains(BRAND_OPPO) || brand.contains(BRAND_REALME)){
            brandId += BRAND_ID_OPPO;
        }else if(brand.contains(BRAND_VIVO) || brand.contains(BRAND_IQOO)){
            brandId += BRAND_ID_VIVO;
        }else if(brand.contains(BRAND_SAMSUNG)) {
            brandId += BRAND_ID_SAMSUNG;
        }else if(brand.contains(BRAND_ONEPLUS)) {
            brandId += BRAND_ID_ONEPLUS;
        }else if(brand.contains(BRAND_MEIZU)) {
            brandId += BRAND_ID_MEIZU;
        }else if(brand.contains(BRAND_LENOVO)) {
            brandId += BRAND_ID_LENOVO;
        }else if(brand.contains(BRAND_MEITU)) {
            brandId += BRAND_ID_MEITU;
        }else if(brand.contains(BRAND_ZTE)) {
            brandId += BRAND_ID_ZTE;
        }else if(brand.contains(BRAND_SMARTISAN)) {
            brandId += BRAND_ID_SMARTISAN;
        }else if(brand.contains(BRAND_HISENSE)) {
            brandId += BRAND_ID_HISENSE;
        }else if(brand.contains(BRAND_NUBIA)) {
            brandId += BRAND_ID_NUBIA;
        }else {
            return BRAND_ID_UNKNOW;
        }
        return brandId;
    }

    /**
     * Loads the class by name and calls its static getOsBrand, for which the receiver given to
     * invoke is ignored; a missing class or method, any other exception, or a null brand all give
     * false.
     */
    public static boolean isHarmony() {
        boolean isHarmony = false;
        try {
            final Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            final Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            isHarmony = BRAND_HARMONY.equalsIgnoreCase((String) osBrand);
        } catch (final Exception ignored) {
        }
        return isHarmony;
    }
}
