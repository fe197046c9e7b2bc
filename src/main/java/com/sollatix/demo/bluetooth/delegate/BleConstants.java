/*
 * Holds the Bluetooth GATT UUIDs the app uses, first as strings and then parsed into
 * java.util.UUID values when the class initializes. The custom heart service and its six
 * characteristics share one 128-bit base and differ only in the last digits of the first group,
 * while the hardware entries use the standard Bluetooth SIG base.
 */
package com.sollatix.demo.bluetooth.delegate;

import java.util.UUID;

public class BleConstants {
    public static final String HEART_SERVICE_S = "04261100-a37d-e411-bedb-d4f51378eeee";
    private static final String CHAR1_S = "04261101-a37d-e411-bedb-d4f51378eeee";
    private static final String CHAR2_S = "04261102-a37d-e411-bedb-d4f51378eeee";
    private static final String CHAR3_S = "04261103-a37d-e411-bedb-d4f51378eeee";
    private static final String CHAR4_S = "04261104-a37d-e411-bedb-d4f51378eeee";
    private static final String CHAR5_S = "04261105-a37d-e411-bedb-d4f51378eeee";
    private static final String CHAR6_S = "04261106-a37d-e411-bedb-d4f51378eeee";

    public static final String OAD_SERVICE_S = "f000ffc0-a37d-e411-bedb-d4f51378eeee";

    public static final UUID OAD_SERVICE = UUID.fromString(OAD_SERVICE_S);

    /**
     * Written in upper case; UUID.fromString ignores case, so these equal the lower-case forms of
     * the same value.
     */
    public static final UUID OAD_IMGIDENTIFY =  UUID.fromString("F000FFC1-A37D-E411-BEDB-D4F51378EEEE");

    public static final UUID OAD_IMGIBLOCK = UUID.fromString("F000FFC2-A37D-E411-BEDB-D4F51378EEEE");


    /**
     * Standard SIG numbers: the Device Information service, the Software Revision String
     * characteristic and the Client Characteristic Configuration descriptor used to turn
     * notifications on.
     */
    private static final String HARDWARE_SERVICE_S = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String CHAR_SOFTWARE_VER_S = "00002a28-0000-1000-8000-00805f9b34fb";
    private static final String DESCRIPTOR_S = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Parsed at class load, so a malformed string would make class initialization fail.
     */
    public static final UUID HEART_SERVICE = UUID.fromString(HEART_SERVICE_S);
    public static final UUID CHAR1 = UUID.fromString(CHAR1_S);
    public static final UUID CHAR2 = UUID.fromString(CHAR2_S);
    public static final UUID CHAR3 = UUID.fromString(CHAR3_S);
    public static final UUID CHAR4 = UUID.fromString(CHAR4_S);
    public static final UUID CHAR5 = UUID.fromString(CHAR5_S);
    public static final UUID CHAR6 = UUID.fromString(CHAR6_S);

    public static final UUID HARDWARE_SERVICE = UUID.fromString(HARDWARE_SERVICE_S);
    public static final UUID CHAR_SOFTWARE_VER = UUID.fromString(CHAR_SOFTWARE_VER_S);
    public static final UUID DESCRIPTOR = UUID.fromString(DESCRIPTOR_S);

}
