/*
 * Builds a "longitude,latitude" string from a last known location without requesting new updates.
 * Enabled providers are tried in the order GPS, network, passive, and the first non-empty result
 * is returned; each success is also stored in the static locationInfo, which otherwise keeps its
 * previous value. With no provider, no cached fix or any exception, the result is an empty string.
 */
package com.bravivik.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

public class LocationUtil {
    public static String locationInfo = "";

    public static String getLocationInfo(Context context) {
        String locationMsg = "";

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // getProviders(true) lists only enabled providers; each one is logged with an empty
            // tag.
            @SuppressLint("MissingPermission") List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Log.i("", "provider:" + provider);
            }
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationMsg = getLocal(locationManager, LocationManager.GPS_PROVIDER);
                if (locationMsg != null && !"".equals(locationMsg)) {
                    return locationMsg;
                }
            }

            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationMsg = getLocal(locationManager, LocationManager.NETWORK_PROVIDER);
                if (locationMsg != null && !"".equals(locationMsg)) {
                    return locationMsg;
                }
            }
            if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                locationMsg = getLocal(locationManager, LocationManager.PASSIVE_PROVIDER);
                if (locationMsg != null && !"".equals(locationMsg)) {
                    return locationMsg;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationMsg;
    }

    @SuppressLint("MissingPermission")
    private static String getLocal(LocationManager locationManager, String locationProvider) {
        String locationInfo = "";
        try {
            Log.i("", "locationProvider:" + locationProvider);
            // The provider returns a cached fix, which is null when it has none.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null) {
                // Longitude comes first: longitude 116.4 and latitude 39.9 give "116.4,39.9".
                LocationUtil.locationInfo = location.getLongitude() + "," + location.getLatitude();
                return LocationUtil.locationInfo;
            }
            Log.i("", "location is null.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationInfo;
    }
}
