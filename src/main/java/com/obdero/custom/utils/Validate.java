package com.obdero.custom.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 参数校验
 */
public class Validate {

    /**
     * Mainland mobile numbers: 11 digits starting with 1 and a second digit 3-9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobilephone(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * @throws NullPointerException naming the argument when obj is null
     */
    public static void checkNull(Object obj, String name) {
        if (obj == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
