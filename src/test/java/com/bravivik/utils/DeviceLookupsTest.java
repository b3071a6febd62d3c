/*
 * Checks the device lookup helpers against a plain Activity whose telephony, location, wifi and
 * permission services are Robolectric shadows. setUp starts each test with an empty device-ID
 * cache, phone-state access refused and a Secure ANDROID_ID; the tests then grant permissions or
 * add data step by step and assert which source wins. Tests that force Build.VERSION.SDK_INT to
 * Android 9 depend on restoreVersion putting it back, since the static field outlives a test.
 */
package com.bravivik.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceLookupsTest {
    private Activity activity;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        GetDeviceId.SP_DEVICES_ID = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // As on a device, telephony IDs throw without READ_PHONE_STATE.
        telephony.setReadPhoneStatePermission(false);
        // This Secure ANDROID_ID is the fallback most lookups below return when nothing better is
        // allowed.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
    }

    @After
    public void restoreVersion() {
        // Tests force SDK_INT to P by reflection; 35 has to match the SDK the tests run on.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /**
     * Both are needed: the granted permission for the code's own checks, and the shadow's flag so
     * the telephony calls stop throwing.
     */
    private void grantPhoneState() {
        grant(Manifest.permission.READ_PHONE_STATE);
        telephony.setReadPhoneStatePermission(true);
    }

    @Test
    public void deviceId() {
        telephony.setDeviceId("telephony-id");
        // At SDK 35 without phone state, ANDROID_ID comes back even though telephony has an ID; a
        // non-empty cache wins over it.
        assertEquals("android-id", GetDeviceId.getDeviceId(activity));
        GetDeviceId.SP_DEVICES_ID = "cached-id";
        assertEquals("cached-id", GetDeviceId.getDeviceId(activity));

        // At Android 9 without phone state the cache still wins, but once phone state is granted
        // the telephony ID beats the cache; with that ID null and the cache empty, ANDROID_ID is
        // used again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        assertEquals("cached-id", GetDeviceId.getDeviceId(activity));
        grantPhoneState();
        assertEquals("telephony-id", GetDeviceId.getDeviceId(activity));
        telephony.setDeviceId(null);
        GetDeviceId.SP_DEVICES_ID = "";
        assertEquals("android-id", GetDeviceId.getDeviceId(activity));
    }

    @Test
    public void storedDeviceId() {
        // Needs mounted external storage and both storage permissions; without them it returns ""
        // and asks for permission.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("", GetDeviceId.getDeviceId1(activity));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The ID is 32 lowercase hex characters, written to .devicesyhxk in the storage root.
        String id = GetDeviceId.getDeviceId1(activity);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".devicesyhxk").isFile());
        // With the cache emptied the same ID comes back, so it is read from that file.
        GetDeviceId.SP_DEVICES_ID = "";
        assertEquals(id, GetDeviceId.getDeviceId1(activity));

        GetDeviceId.SP_DEVICES_ID = "";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", GetDeviceId.getDeviceId1(activity));
    }

    @Test
    public void uniqueId() {
        telephony.setDeviceId("imei-1");
        // At SDK 35 too, the IMEI is used once phone state is granted; before that, ANDROID_ID
        // comes back.
        assertEquals("android-id", GetImei.getUniqueId(activity));
        grantPhoneState();
        assertEquals("imei-1", GetImei.getUniqueId(activity));
    }

    /**
     * Each step adds a source ranked higher than all before it, which gives the order, highest
     * first: getDeviceId(), getImei(), getDeviceId(0), getImei(1), then the System table's
     * ANDROID_ID, which even beats the Secure one set in setUp.
     */
    @Test
    public void firstDeviceIdTakesTheFirstOfItsOrder() {
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "system-android-id");
        assertEquals("system-android-id", DeviceIdUtils.getFirstDeviceId(activity));
        grantPhoneState();
        telephony.setImei(1, "imei-slot-1");
        assertEquals("imei-slot-1", DeviceIdUtils.getFirstDeviceId(activity));
        telephony.setDeviceId(0, "id-slot-0");
        assertEquals("id-slot-0", DeviceIdUtils.getFirstDeviceId(activity));
        telephony.setImei("imei-default");
        assertEquals("imei-default", DeviceIdUtils.getFirstDeviceId(activity));
        telephony.setDeviceId("id-default");
        assertEquals("id-default", DeviceIdUtils.getFirstDeviceId(activity));
    }

    private static Location fix(String provider, double longitude, double latitude) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    @Test
    public void locationByProviderOrder() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(provider, true);
        }
        assertEquals("", LocationUtil.getLocationInfo(activity));

        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 3.5, 3.25));
        // The result is longitude, comma, latitude with no space, each as Java prints a double:
        // 3.5 and 3.25 give "3.5,3.25".
        assertEquals("3.5,3.25", LocationUtil.getLocationInfo(activity));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 121.47, 31.23));
        // Providers rank GPS, then network, then passive: each newer fix here comes from a
        // higher-ranked provider and replaces the last result.
        assertEquals("121.47,31.23", LocationUtil.getLocationInfo(activity));
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 116.4, 39.9));
        assertEquals("116.4,39.9", LocationUtil.getLocationInfo(activity));
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled its stored fix is skipped and network's is returned again.
        assertEquals("121.47,31.23", LocationUtil.getLocationInfo(activity));
    }

    @Test
    public void wifi() {
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(manager).setConnectionInfo(info);
        assertTrue(WifiUtil.getWifiInfo(activity), WifiUtil.getWifiInfo(activity).contains("home"));

        assertEquals("", WifiUtil.getWifiList(activity));
        shadowOf(manager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance(" home ", "00:00:00:00:00:02", "", -50, 2437),
                ShadowScanResult.newInstance("", "00:00:00:00:00:03", "", -60, 2462),
                ShadowScanResult.newInstance("cafe ", "00:00:00:00:00:04", "", -70, 5180)));
        // Trace: "home" is kept; " home " trims to a repeat and is dropped; "" is dropped; "cafe "
        // trims to "cafe"; each kept name ends with ';' and scan order holds.
        assertEquals("home;cafe;", WifiUtil.getWifiList(activity));
    }

    @Test
    public void permissions() {
        ShadowActivity shadow = shadowOf(activity);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // True with only WRITE granted, so READ is not checked here, yet a denial below requests
        // READ and WRITE together.
        assertTrue(PermissionUtil.verifyStoragePermissions(activity));
        assertTrue(PermissionUtil.verifyPhoneStatePermissions(activity));
        assertNull(shadow.getLastRequestedPermission());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionUtil.verifyStoragePermissions(activity));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertFalse(PermissionUtil.verifyPhoneStatePermissions(activity));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadow.getLastRequestedPermission().requestedPermissions);
    }
}
