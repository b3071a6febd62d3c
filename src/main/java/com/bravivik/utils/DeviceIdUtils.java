/*
 * Offers several ways to read a hardware identifier from TelephonyManager, some through reflection
 * so the per-slot and getImei variants are looked up at run time. getFirstDeviceId tries them in a
 * fixed order and falls back to the Android ID. Each single lookup catches its own exceptions,
 * prints them and returns an empty string.
 */
package com.bravivik.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceIdUtils {

    /**
     * Finds getDeviceId(int) by reflection and calls it for the given slot index; any failure,
     * such as the method not existing, yields "".
     */
    public static String getDeviceId(Context context, int phoneId) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = tm.getClass().getMethod("getDeviceId", int.class);
            return (String) method.invoke(tm, phoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getImei(Context context, int phoneId) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = tm.getClass().getMethod("getImei", int.class);
            imei = (String) method.invoke(tm, phoneId);
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Direct call without reflection; the result can be null, which getFirstDeviceId treats like
     * empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = tm.getClass().getMethod("getImei");
            imei = (String) method.invoke(tm);
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Tries getDeviceId(), getImei(), then slot 0 and slot 1 for each, and finally the Android ID;
     * the first value that TextUtils.isEmpty rejects neither as null nor "" wins. Example: if
     * every telephony lookup gives null or "", the Android ID is returned as is. null comes back
     * only if an exception reaches the outer catch.
     */
    public static String getFirstDeviceId(Context context) {
        String deviceId = "";
        try {
            deviceId = getDeviceId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            deviceId = getImei(context);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            deviceId = getDeviceId(context, 0);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            deviceId = getImei(context, 0);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            deviceId = getDeviceId(context, 1);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            deviceId = getImei(context, 1);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            deviceId = getAndroidId(context);
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

}
