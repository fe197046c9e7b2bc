package com.sollatix.demo.utils;

import android.os.Build;

import java.security.SecureRandom;

/**
 * Makes the phone's identification code sent to the device. The caller stores the code, so it is
 * made once per installation.
 */
public class UniqueCodeFactory {

    private UniqueCodeFactory() {
    }

    /**
     * A code of length decimal digits: "35", then one digit from each of several build fields
     * (the length of the field modulo 10) up to half of the length, the rest random digits so two
     * phones of the same model get different codes.
     */
    public static String getUniquePsuedoID(int length) {
        if (length <= 0) {
            return "";
        }
        String[] fields = {Build.BOARD, Build.BRAND, Build.DEVICE, Build.DISPLAY, Build.HOST, Build.ID,
                Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS, Build.TYPE, Build.USER};
        StringBuilder sb = new StringBuilder("35");
        int buildPart = Math.max(2, length / 2);
        for (int i = 0; i < fields.length && sb.length() < buildPart; i++) {
            String field = fields[i];
            sb.append((field == null ? 0 : field.length()) % 10);
        }
        SecureRandom random = new SecureRandom();
        while (sb.length() < length) {
            sb.append(random.nextInt(10));
        }
        return sb.substring(0, length);
    }
}
