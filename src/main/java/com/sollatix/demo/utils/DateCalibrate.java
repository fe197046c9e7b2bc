package com.sollatix.demo.utils;

import android.content.Context;
import android.provider.Settings;

import com.ntp.TrueTimeRx;

/**
 * Decides whether the phone clock can be trusted for setting the device time.
 */
public class DateCalibrate {

    /**
     * Largest accepted difference between phone and network time.
     */
    public static final long MAX_OFFSET = 5 * 1000L;

    private DateCalibrate() {
    }

    /**
     * True when the phone time needs calibrating: the network (NTP) time is known and differs
     * from localTime by more than 5 s, or, without NTP time, the phone does not take its time from
     * the network.
     */
    public static boolean needCalibrate(Context context, long localTime) {
        if (TrueTimeRx.isInitialized()) {
            long ntp = TrueTimeRx.now().getTime();
            return Math.abs(ntp - localTime) > MAX_OFFSET;
        }
        try {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) == 0;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }
}
