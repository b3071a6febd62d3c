/*
 * Produces a device identifier that is kept for the process in the static SP_DEVICES_ID.
 * getDeviceId uses the telephony device id on low platform versions when phone-state permission is
 * held, then any cached SP_DEVICES_ID, then the Android ID. getDeviceId1 instead uses the cache,
 * then an id read from a hidden file on external storage, and otherwise generates an MD5 hex
 * string from a random UUID and the current time, saves it to that file and caches it. Reading and
 * saving both go through getDevicesDir and need external storage to be mounted.
 */
package com.bravivik.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.bravivik.base.PlatformUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class GetDeviceId {

    /**
     * Name of the file holding the saved id; the leading dot hides it from default directory
     * listings.
     */
    private static final String DEVICES_FILE_NAME = ".devicesyhxk";
    private static final String CACHE_IMAGE_DIR = "";
    /**
     * Shared cache written here and by the MiitHelper callback in UnityPlayerActivity; the empty
     * string means no id is known yet.
     */
    public static String SP_DEVICES_ID = "";

    /**
     * Any exception thrown by getIMIEStatus becomes "".
     */
    public static String getDeviceId(Activity activity) {
        try {
            return getIMIEStatus(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取保存在外部存储中的设备ID，没有则生成并保存
     * @param activity
     * @return
     */
    public static String getDeviceId1(Activity activity) {
        // A non-empty cached id short-circuits everything, including the permission check.
        String cacheDeviceId = SP_DEVICES_ID;
        if (cacheDeviceId != null && !"".equals(cacheDeviceId)) {
            return SP_DEVICES_ID;
        }

        //获得读写权限
        if (!PermissionUtil.verifyStoragePermissions(activity)) {
            return "";
        }

        // readDeviceID gives "" when there is no storage or no file and null on a read error; both
        // fall through to generating a new id.
        String deviceId = readDeviceID(activity);
        System.out.println("deviceId:" + deviceId);
        if (deviceId != null && !"".equals(deviceId)) {
            SP_DEVICES_ID = deviceId;
            return deviceId;
        }
        StringBuffer toSerial = new StringBuffer();
        if (toSerial.length() <= 0) {
            toSerial.append(UUID.randomUUID().toString());
            toSerial.append("" + System.currentTimeMillis());
        }
        // With toUpper false the result is 32 lowercase hex characters: 16 digest bytes, two
        // characters each.
        String md5 = getMD5(toSerial.toString(), false);
        // The id is cached only after a successful save, so a failed write returns "" and the next
        // call generates a different id.
        if (!saveDeviceID(md5, activity)) {
            return "";
        }
        SP_DEVICES_ID = md5;
        System.out.println("deviceId md5:" + SP_DEVICES_ID);
        return md5;
    }

    /*
     * 从文件中读取文本
     * @param context
     * @return
     */
    public static String readDeviceID(Context context) {
        try {
            File file = getDevicesDir(context);
            if (file == null) {
                return "";
            }
            StringBuffer sb = new StringBuffer();
            if (!file.exists()) {
                return "";
            }
            // Reads every character of the file as UTF-8 into sb, without trimming.
            FileInputStream inStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            int len = -1;
            while ((len = reader.read()) > -1) {
                char c = (char) len;
                sb.append(c);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null only on IOException; callers check for both null and "".
        return null;
    }


    private static String getIMIEStatus(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null){
            return "";
        }
        try {
            String imei = "";
            // The telephony id is tried only on low versions and only with READ_PHONE_STATE
            // granted; otherwise imei stays "".
            if(PlatformUtil.isLowVersion()){
                if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                    imei = tm.getDeviceId();
                }

                // A non-empty telephony id returns here, ahead of the cached SP_DEVICES_ID checked
                // next.
                if(imei != null && !"".equals(imei)) return imei;
            }

            //之前获取过
            if(!SP_DEVICES_ID.equals("")) return SP_DEVICES_ID;

            //没权限则获取安卓ID
            if(imei == null || "".equals(imei)){
                // Falls back to the Android ID and returns whatever getString gives.
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return imei;
        } catch (Exception e) {
            // On any exception the same order resumes: the cached id first, then the Android ID.
            System.out.println("========================teleph" + e.getMessage());
            e.printStackTrace();

            //之前获取过
            if(!SP_DEVICES_ID.equals("")) return SP_DEVICES_ID;

            String imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return imei;
        }
    }

    /**
     * Formats the hardware address of eth1, or of wlan0 when eth1 is absent, as uppercase hex
     * pairs joined by colons; bytes 0x0A and 0x1B give "0A:1B:", trimmed to "0A:1B". Returns ""
     * when neither interface exists.
     */
    private static String getLocalMac(Context context) {
        StringBuffer buf = new StringBuffer();
        try {
            NetworkInterface nif = NetworkInterface.getByName("eth1");
            if (nif == null) {
                nif = NetworkInterface.getByName("wlan0");
            }
            if (nif == null) {
                return "";
            }
            byte[] macBytes = nif.getHardwareAddress();
            for (byte b : macBytes) {
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 保存DeviceID到文件中
     * @param DeviceID
     * @param context
     * @return
     */
    public static boolean saveDeviceID(String DeviceID, Context context) {
        try {
            File file = getDevicesDir(context);
            if (file == null) {
                return false;
            }
            if (!file.exists()) {
                // FileOutputStream then overwrites any earlier content, so the file holds only the
                // newest id.
                file.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outStream, "UTF-8");
            outputStreamWriter.write(DeviceID);
            outputStreamWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取到md5加密后的32位小写字符串
     * @param str       加密字符串
     * @param toUpper   是否大写
     * @return
     */
    public static String getMD5(String str, boolean toUpper) {
        // Returns "" if digesting fails, for example when no MD5 provider is available; str is
        // encoded with the platform default charset.
        String s = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 输入的字符串转换成字节数组
            byte[] inputByteArray = str.getBytes();
            // inputByteArray是输入字符串转换得到的字节数组
            byte[] outputByteArray = md.digest(inputByteArray);
            // 转换并返回结果，也是字节数组，包含16个元素
            // 字符数组转换成字符串返回
            s = bytesToHex(outputByteArray, toUpper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 需要转换的byte数组
     * @return 转换后的Hex字符串
     */
    public static String bytesToHex(byte[] bytes, boolean toUpper) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Java bytes are signed, so -1 is shifted to 255, which prints as ff.
            if (digital < 0) {
                digital += 256;
            }
            // The leading zero keeps two digits per byte: 10 prints as 0a, not a.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        // Integer.toHexString already gives lowercase, so only the toUpper branch changes the
        // text.
        if (toUpper) {
            return md5str.toString().toUpperCase();
        } else {
            return md5str.toString().toLowerCase();
        }
    }


    /*
     * 创建根缓存目录
     * @return
     */
    private static File getDevicesDir(Context context) {
        // Returns a file only while external storage is mounted; null makes readDeviceID return ""
        // and saveDeviceID return false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("使用外部存储");
            File appCacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_IMAGE_DIR);
            if (!appCacheDir.exists()) {
                // The mkdirs result is only printed; the file path is returned even if creation
                // failed.
                boolean isCreate = appCacheDir.mkdirs();
                System.out.println("文件目录不存在，开始创建：" + isCreate);
            }
            File file = new File(appCacheDir, DEVICES_FILE_NAME);
            return file;
        }
        System.out.println("不存在外部存储");
        return null;
    }
}
