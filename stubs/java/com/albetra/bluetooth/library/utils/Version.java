// Stand-in for the BLE client library's SDK-level helper (com.albetra.bluetooth.library), written from the app's calls.
package com.albetra.bluetooth.library.utils;

import android.os.Build;

public final class Version {
    private Version() {
    }

    /** Android 5.0 (API 21) or later. */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /** Android 6.0 (API 23) or later. */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
