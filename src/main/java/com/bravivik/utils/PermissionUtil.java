/*
 * Checks a single runtime permission and, when it is not granted, starts the system request and
 * returns false at once; true means the permission is already held. Callers must handle the answer
 * later or call again after the user responds. Both methods use request code 1, so their results
 * cannot be told apart by code alone.
 */
package com.bravivik.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    //写入整个外部空间权限
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * 读取或者创建硬盘权限
     * @param activity 安卓上下文，也就是 Activity对象信息
     * @return true代表读取成功，false 代表读取失败，需要再次申请权限
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        try {
            //是否有权限，没权限则申请
            int isWritePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only WRITE is checked, but READ and WRITE are requested together.
            if (isWritePermission != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as not granted.
            return false;
        }
    }

    public static boolean verifyPhoneStatePermissions(Activity activity) {
        try {
            int isPhoneStatePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (isPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_EXTERNAL_STORAGE);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
