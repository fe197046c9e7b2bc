/*
 * Looks up phone identity values through the system TelephonyManager and secure settings.
 * getDeviceFlag tries getPhoneImei first and falls back to getAndroidId only when the IMEI comes
 * back empty. getPhoneImei returns an empty string, never null, on every path where it cannot read
 * a value, and that fallback depends on it. getSimInfo builds a one-line summary of SIM and
 * network state, and getRequestPermissions names the permission the IMEI branch needs.
 */
package com.flavors.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sollatix.flavors.ITelephony;

/**
 * Phone identity for this flavour. The device flag is the IMEI where the system still gives it
 * (before Android 10, with READ_PHONE_STATE granted), else the Android ID.
 */
public class Telephony implements ITelephony {

    private static TelephonyManager telephonyManager(Context context) {
        // The lookup goes through the application context; callers check for null, since the
        // result is null where there is no telephony service.
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static boolean canReadPhoneState(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String getSimInfo(Context context) {
        TelephonyManager manager = telephonyManager(context);
        if (manager == null) {
            return "no telephony";
        }
        StringBuilder info = new StringBuilder();
        // Each getter is read once, in the order simState, operator, operatorName, country,
        // network, and joined as key=value pairs separated by ", ".
        info.append("simState=").append(manager.getSimState())
            .append(", operator=").append(manager.getSimOperator())
            .append(", operatorName=").append(manager.getSimOperatorName())
            .append(", country=").append(manager.getSimCountryIso())
            .append(", network=").append(manager.getNetworkOperatorName());
        return info.toString();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String getPhoneImei(Context context) {
        // From Android 10 on, apps cannot read the IMEI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !canReadPhoneState(context)) {
            return "";
        }
        TelephonyManager manager = telephonyManager(context);
        if (manager == null) {
            return "";
        }
        try {
            // getImei exists from Android 8 (O) on; earlier releases only offer getDeviceId, so
            // the call is chosen by SDK level.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString gives null when the setting is absent; returning an empty
        // string spares callers a null check.
        return id == null ? "" : id;
    }

    @Override
    public String getDeviceFlag(Context context) {
        String imei = getPhoneImei(context);
        // TextUtils.isEmpty treats null and "" alike, so any failure in getPhoneImei leads to the
        // Android ID.
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    @Override
    public String[] getRequestPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }
}
