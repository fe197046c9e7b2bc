/*
 * Static facade that forwards each call to a single ITelephony implementation, Telephony. The
 * nested holder class creates that instance when getTelephony first touches it.
 */
package com.sollatix.flavors;

import android.content.Context;

import com.flavors.utils.Telephony;

public class TelephonyDelegate {

    private static ITelephony getTelephony() {
        return Factory.INSTANCE;
    }

    /**
     * JVM class initialization runs once on first access, so every caller shares one instance
     * without explicit locking.
     */
    private final static class Factory {
        private static final ITelephony INSTANCE = new Telephony();
    }

    public static String getSimInfo(Context context) {
        return getTelephony().getSimInfo(context);
    }

    public static String getPhoneImei(Context context) {
        return getTelephony().getPhoneImei(context);
    }

    public static String getAndroidId(Context context) {
        return getTelephony().getAndroidId(context);
    }

    public static String getDeviceFlag(Context context) {
        return getTelephony().getDeviceFlag(context);
    }

    public static String[] getRequestPermissions(){
        return getTelephony().getRequestPermissions();
    }
}
