/*
 * Replacement for the emulator check library, which the package registries here do not serve. It
 * looks at the device's Build properties for the marks that emulators leave there.
 */
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {
    private static final String[] EMULATOR_MARKS = {
            "generic", "emulator", "sdk_gphone", "google_sdk", "goldfish", "ranchu", "vbox", "genymotion", "nox"};

    /**
     * Hands the marks found to the callback and returns whether there were any.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        // The context argument is never used here, only these Build fields; the library itself
        // also uses the context for further checks on the device.
        String[] properties = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND,
                Build.DEVICE, Build.PRODUCT, Build.HARDWARE};
        StringBuilder found = new StringBuilder();
        for (String property : properties) {
            String value = property == null ? "" : property.toLowerCase();
            for (String mark : EMULATOR_MARKS) {
                if (value.contains(mark)) {
                    found.append(property).append(';');
                    break;
                }
            }
        }
        if (found.length() == 0) {
            return false;
        }
        callback.findEmulator(found.toString());
        return true;
    }
}
