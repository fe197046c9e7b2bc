package org.eclipse.paho.client.mqttv3.internal;

import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/** Uses system clock or a monotonic clock as appropriate to the platform */
public class AndroidHighResolutionTimer implements HighResolutionTimer {

    /**
     * @see HighResolutionTimer#nanoTime()
     */
    @Override
    public long nanoTime() {
        // elapsedRealtimeNanos needs API 17 or later. It is monotonic and keeps counting through
        // deep sleep.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return SystemClock.elapsedRealtimeNanos();
        }

        // On older devices this is wall-clock time, with only millisecond resolution. It can jump
        // when the clock is changed.
        return TimeUnit.NANOSECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
}
