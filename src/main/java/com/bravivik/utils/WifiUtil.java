/*
 * Reads Wi-Fi data from the system WifiManager, reached through the application context, and
 * returns it as plain strings. It can return the SSID of the current connection, or a list of the
 * distinct SSIDs from the last scan with a semicolon after each one. Both methods return an empty
 * string when the manager or its data is null or any exception is thrown, so an empty result
 * covers failures as well as having no data.
 */
package com.bravivik.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiUtil {

    public static String getWifiInfo(Context con){
        try {
            WifiManager wm = (WifiManager)con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null){
                return "";
            }
            WifiInfo wifiinfo = wm.getConnectionInfo();
            if(wifiinfo == null)
            {
                return "";
            }
            return wifiinfo.getSSID();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getWifiList(Context context) {
        try {
            WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null){
                return "";
            }
            List<ScanResult> scl = wm.getScanResults();
            if(scl == null){
                return "";
            }
            Set<String> set = new HashSet<String>();
            StringBuilder str = new StringBuilder();
            // Null or blank SSIDs are skipped, and the rest are trimmed before the duplicate
            // check. For example, scan names "Lab", " Lab " and "" give "Lab;".
            for (ScanResult s : scl) {
                String ssid = s.SSID;
                if(ssid == null || "".equals(ssid.trim())){
                    continue;
                }
                ssid = ssid.trim();
                if(set.contains(ssid)){
                    continue;
                }
                set.add(ssid);
                str.append(ssid).append(";");
            }
            return str.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
