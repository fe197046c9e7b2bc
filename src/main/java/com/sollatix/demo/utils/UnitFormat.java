/*
 * Turns a byte count into a readable size string by dividing by 1024 until the value drops below
 * one unit up.
 */
package com.sollatix.demo.utils;

import java.math.BigDecimal;

public class UnitFormat {

    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Below 1024 the raw double is concatenated, so 500 bytes prints as 500.0 B.
            return size + " B";
        }


        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Uses two decimals unless the count in the smaller unit is an exact multiple of 1024.
            // 1536 bytes gives 1.5, so 1.50 KB, while 2048 gives 2 KB.
            return new BigDecimal(Double.toString(kiloByte)).setScale(size % 1024 != 0 ? 2 : 0, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(kiloByte % 1024 != 0 ? 2 : 0, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(megaByte % 1024 != 0 ? 2 : 0, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + " GB";
        }
        return new BigDecimal(teraBytes).setScale(gigaByte % 1024 != 0 ? 2 : 0, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + " TB";
    }

}
