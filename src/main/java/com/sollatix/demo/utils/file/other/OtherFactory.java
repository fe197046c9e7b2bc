/*
 * Builds the group readers with fixed group lengths in bytes: 8 for noise, 24 for BPM max/min and
 * 6 for BPM data.
 */
package com.sollatix.demo.utils.file.other;

import com.sollatix.demo.utils.StringUtils;

public final class OtherFactory {


    public static AnnotationAccessImpl newAnnotationInstance(String currentFirmwareVersion) {
        String minVersion = "3.2.0";
        // Annotation groups are 14 bytes when StringUtils.isLower finds the firmware version below
        // 3.2.0, and 22 otherwise.
        if (StringUtils.isLower(currentFirmwareVersion, minVersion)) {//老版本
            return new AnnotationAccessImpl(14);
        } else {
            return new AnnotationAccessImpl(22);
        }
    }

    public static NoiseAccessImpl newNoiseInstance() {
        return new NoiseAccessImpl(8);
    }

    public static BpmMaxMinAccessImpl newBpmAccessImpl() {
        return new BpmMaxMinAccessImpl(24);
    }

    public static BpmDataAccessImpl newBpmDataAccessImpl() {
        return new BpmDataAccessImpl(6);
    }


}
