package com.obdero.custom.utils;

import java.text.DecimalFormat;

/**
 * 数字拆分与格式化
 */
public class NumberUtils {

    /**
     * 万位及以上，例如 123456 → 12
     */
    public static long getTenThousand(long number) {
        return number / 10000;
    }

    /**
     * 千位，例如 123456 → 3
     */
    public static long getThousand(long number) {
        return number % 10000 / 1000;
    }

    /**
     * 百位，例如 123456 → 4
     */
    public static long getHundred(long number) {
        return number % 1000 / 100;
    }

    /**
     * 千分位分组，例如 1234567 → "1,234,567"
     */
    public static String getThousandsFormat(long number) {
        return new DecimalFormat("#,##0").format(number);
    }

    /**
     * 秒数中的整天数，例如 90061 → 1
     */
    public static long getDay(long seconds) {
        return seconds / 86400;
    }

    /**
     * 秒数去掉整天后的小时数，例如 90061 → 1
     */
    public static int getHour(long seconds) {
        return (int) (seconds % 86400 / 3600);
    }

    /**
     * 秒数去掉整小时后的分钟数，例如 90061 → 1
     */
    public static int getMinute(long seconds) {
        return (int) (seconds % 3600 / 60);
    }
}
