/*
 * Holds start-up values for the game's scripts; isLowVersion is true below Android 10 (API level
 * 29).
 */
package com.bravivik.base;

import android.os.Build;

/**
 * Values that UnityPlayerActivity gathers at start and the game's scripts read.
 */
public class PlatformUtil {

    // {"Ver","Model","Brand"} of the device, as JSON
    public static String sysPropertyInfo = "";
    // Channel name from the manifest's app.entrance meta-data
    public static String AppEntrance = "";
    /**
     * Set true when the emulator check finds marks, as it does for a generic sdk_gphone
     * fingerprint.
     */
    public static boolean isEmulator = false;

    /**
     * Below Android 10 the IMEI still comes with READ_PHONE_STATE.
     */
    public static boolean isLowVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
