package com.sollatix.demo.utils;

import com.sollatix.demo.R;

import java.util.Locale;

/**
 * Formats durations given in seconds.
 */
public class DurationUtils {

    private DurationUtils() {
    }

    /**
     * With units, leaving out leading zero parts: 3725 gives "1" hour "2" minute "5" second
     * (units from the string resources), 65 gives 1 minute 5 seconds, 0 or less gives 0 seconds.
     */
    public static String secToTime(int seconds) {
        String hourStr = StringUtils.getString(R.string.hour);
        String minStr = StringUtils.getString(R.string.minute);
        String secStr = StringUtils.getString(R.string.second);
        if (seconds <= 0) {
            return "0" + secStr;
        }
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour).append(hourStr);
        }
        if (hour > 0 || minute > 0) {
            sb.append(minute).append(minStr);
        }
        sb.append(second).append(secStr);
        return sb.toString();
    }

    /**
     * Clock form "HH:mm:ss": 3725 gives "01:02:05"; negative counts as 0.
     */
    public static String secToTime2(int seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Short clock form for a remaining time: "mm:ss" under an hour ("00:02"), else "H:mm:ss".
     */
    public static String secToTime3(int seconds) {
        if (seconds < 0) seconds = 0;
        if (seconds < 3600) {
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Whole hours of a duration in seconds: 3725 gives "1".
     */
    public static String toHour(long seconds) {
        if (seconds < 0) seconds = 0;
        return String.valueOf(seconds / 3600);
    }

    /**
     * Minutes within the hour: 3725 gives "2".
     */
    public static String toMinute(long seconds) {
        if (seconds < 0) seconds = 0;
        return String.valueOf(seconds % 3600 / 60);
    }

    /**
     * Seconds within the minute: 3725 gives "5".
     */
    public static String toSecond(long seconds) {
        if (seconds < 0) seconds = 0;
        return String.valueOf(seconds % 60);
    }
}
