/*
 * Tells whether the current wall-clock time falls between a start and an end hour and minute. A
 * start that is not before the end is treated as a range that runs past midnight.
 */
package com.sollatix.demo.utils;

import android.text.format.Time;

/**
 * 时间范围工具
 */
public class TimeScopeUtil {
    /**
     * 检查当前时间在设定的时间范围
     *
     * @return true 在范围内
     */
    public static boolean isCurrentInTimeScope(int timeBeginHour, int timeBeginMin, int timeEndHour, int timeEndMin) {
        boolean result = false;
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();
        Time now = new Time();
        now.set(currentTimeMillis);
        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = timeBeginHour;
        startTime.minute = timeBeginMin;
        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = timeEndHour;
        endTime.minute = timeEndMin;
        // A start that is not before the end means the range crosses midnight. For 22:00–06:00 at
        // 23:00, the window from yesterday 22:00 to today 06:00 misses, but 23:00 is at or after
        // today's 22:00, so the result is true.
        if (!startTime.before(endTime)) {
            // 跨天的时间范围：开始时间移到前一天
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = (!now.before(startTime) && !now.after(endTime));
            Time startTimeInNextDay = new Time();
            startTimeInNextDay.set(startTime.toMillis(true) + aDayInMillis);
            if (!now.before(startTimeInNextDay)) {
                result = true;
            }
        } else {
            result = (!now.before(startTime) && !now.after(endTime));
        }
        return result;
    }

}
