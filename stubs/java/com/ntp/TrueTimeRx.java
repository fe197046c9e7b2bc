// Stand-in for the TrueTime NTP clock (com.ntp.TrueTimeRx, a relocated copy of Instacart's TrueTimeRx API).
// Only the two members the app calls. Nothing in the app starts an NTP sync (and this host has no outside
// network), so the clock stays uninitialised: isInitialized() says so and now() answers the device clock.
package com.ntp;

import java.util.Date;

public class TrueTimeRx {

    /** Offset of the true time against the device clock, in ms; set once a sync has succeeded. */
    private static volatile long sOffsetMillis;
    private static volatile boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** The synced time when initialised; otherwise the device clock. */
    public static Date now() {
        long device = System.currentTimeMillis();
        return new Date(sInitialized ? device + sOffsetMillis : device);
    }
}
