// Part of the simulated ECG patch that stands in for the real device (see SimulatedPatch): its settings.
package com.albetra.bluetooth.library.sim;

import java.io.File;

/**
 * What the simulated patch is, read from system properties given to the run:
 * <ul>
 * <li>{@code patch.serial} serial number, 10 characters; its prefix gives the model as the app reads it
 * (S1 first generation, S2 second generation, M2 two measured leads). Default S100000001.</li>
 * <li>{@code patch.ecg} ECG sample file (250 Hz, one sample per line in device counts, optionally a second
 * column for lead II). Default stubs/patch/ecg-sinus-250hz.txt under the working directory or a parent.</li>
 * <li>{@code patch.mac} Bluetooth address. Default derived from the serial number.</li>
 * <li>{@code patch.name} advertised name. Default CardioLink (first generation) or CardioLink2.</li>
 * <li>{@code patch.firmware} software revision string. Default SIM01-9.9.9.9 or ECG-AP-99.0.0.</li>
 * <li>{@code patch.battery} battery percent. Default 86.</li>
 * <li>{@code patch.electrode} electrode status byte, 0 = attached. Default 0.</li>
 * <li>{@code patch.userId} the user id the patch holds at start (the account it was bound to before the run;
 * the app unbinds a patch whose user id differs from the logged-in user's). Default 0 (never bound).</li>
 * <li>{@code patch.recordedMinutes} minutes the patch has already recorded when the run starts. Default 12.</li>
 * <li>{@code patch.clockOffsetSec} how far the patch's clock is ahead of the phone's at start. Default 0.</li>
 * <li>{@code patch.inRange} false to have the patch out of reach (it goes on recording). Default true.</li>
 * <li>{@code patch.rssi} signal strength in dBm. Default -58.</li>
 * </ul>
 */
final class PatchSettings {
    final String serial;
    final int model;
    final String mac;
    final String name;
    final String firmware;
    final int battery;
    final int electrode;
    final long userId;
    final int recordedMinutes;
    final long clockOffsetMillis;
    final boolean inRange;
    final int rssi;
    final File ecgFile;

    private PatchSettings() {
        String sn = System.getProperty("patch.serial", "S100000001").trim();
        if (sn.length() < 10) {
            StringBuilder padded = new StringBuilder(sn);
            while (padded.length() < 10) {
                padded.append('0');
            }
            sn = padded.toString();
        } else if (sn.length() > 10) {
            sn = sn.substring(0, 10);
        }
        serial = sn;
        model = modelOf(sn);
        mac = System.getProperty("patch.mac", macFromSerial(sn)).toUpperCase();
        name = System.getProperty("patch.name", model == 0 ? "CardioLink" : "CardioLink2");
        firmware = System.getProperty("patch.firmware", model == 0 ? "SIM01-9.9.9.9" : "ECG-AP-99.0.0");
        battery = Integer.getInteger("patch.battery", 86);
        electrode = Integer.getInteger("patch.electrode", 0);
        userId = Long.getLong("patch.userId", 0L);
        recordedMinutes = Math.max(0, Integer.getInteger("patch.recordedMinutes", 12));
        clockOffsetMillis = Long.getLong("patch.clockOffsetSec", 0L) * 1000L;
        inRange = Boolean.parseBoolean(System.getProperty("patch.inRange", "true"));
        rssi = Integer.getInteger("patch.rssi", -58);
        ecgFile = findEcgFile(System.getProperty("patch.ecg"));
    }

    static PatchSettings fromSystemProperties() {
        return new PatchSettings();
    }

    /** Same reading as the app's: S1 gives 0, S2 gives 1, M2 gives 2. Anything else is treated as S1. */
    static int modelOf(String sn) {
        if (sn.startsWith("S2")) {
            return 1;
        }
        if (sn.startsWith("M2")) {
            return 2;
        }
        return 0;
    }

    boolean isMultiLead() {
        return model == 2;
    }

    boolean isSecondGeneration() {
        return model == 1 || model == 2;
    }

    /** Flash size the app assumes for this generation (the data area; logs live above it). */
    int flashSize() {
        return isSecondGeneration() ? 1038086144 : 33550336;
    }

    /** Where the log records start, as the app computes it from the serial number. */
    int logAreaStart() {
        return serial.length() > 1 && serial.charAt(1) == '2' ? 0x3DDFF000 : 0x01FFF00A;
    }

    private static String macFromSerial(String sn) {
        int h = sn.hashCode();
        return String.format("D0:5F:%02X:%02X:%02X:%02X", (h >>> 24) & 0xFF, (h >>> 16) & 0xFF, (h >>> 8) & 0xFF, h & 0xFF);
    }

    private static File findEcgFile(String property) {
        if (property != null && !property.trim().isEmpty()) {
            return new File(property.trim());
        }
        File dir = new File(System.getProperty("user.dir", ".")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/patch/ecg-sinus-250hz.txt");
            if (candidate.isFile()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        return null;
    }
}
