/*
 * Contract for reading the SIM info, IMEI, Android ID and a device flag from a Context, plus the
 * permission names to request.
 */
package com.sollatix.flavors;

import android.content.Context;

public interface ITelephony {

    String getSimInfo(Context context);

    String getPhoneImei(Context context);

    String getAndroidId(Context context);

    String getDeviceFlag(Context context);

    String[] getRequestPermissions();
}
