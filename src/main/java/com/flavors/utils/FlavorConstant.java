package com.flavors.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Values of the build flavour: the API server this build talks to (BASE, without a trailing
 * slash; Apis appends "/api/"), the name of that server shown in About (BASE_TYPE), the chat SDK
 * key, and the app's name.
 */
public final class FlavorConstant {

    public static final String BASE = "http://beta.ecg-service.example:8082/beta";

    public static final String BASE_TYPE = "beta";

    /** No chat SDK is set up for this flavour. */
    public static final String EASE_APP_KEY = "";

    private FlavorConstant() {
    }

    /**
     * The application label from the manifest (falling back to the package name).
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info == null ? null : packageManager.getApplicationLabel(info);
        return label == null || label.length() == 0 ? context.getPackageName() : label.toString();
    }
}
