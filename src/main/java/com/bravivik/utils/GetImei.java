/*
 * Returns an identifier for the device: the telephony device id when it can be read, otherwise the
 * Android ID. getIMEI requests READ_PHONE_STATE when it is missing but still calls getDeviceId
 * afterwards, and getUniqueId turns any exception or empty result from it into the Android ID.
 */
package com.bravivik.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class GetImei {
    @SuppressLint("HardwareIds")
    public static String getUniqueId(Activity activity) {
        String imei = "";
        try {
            imei = getIMEI(activity);
        } catch (Exception e) {
            imei = getAndroidId(activity);
        }

        // A null or "" result from getIMEI also falls back to the Android ID.
        if (imei == null || "".equals(imei)) {
            imei = getAndroidId(activity);
        }
        return imei;

    }

    public static String getIMEI(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return tm.getDeviceId();
            } else {
                // Request code 1; the user's answer arrives later, so this call still goes on to
                // the getDeviceId below, and getUniqueId catches any exception from it.
                ActivityCompat.requestPermissions(activity
                        , new String[]{Manifest.permission.READ_PHONE_STATE}
                        , 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tm.getDeviceId();
    }

    public static String getAndroidId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


}
