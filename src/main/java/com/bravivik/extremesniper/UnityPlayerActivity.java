/*
 * Hosts the Unity player as the full content view of a title-less activity that keeps the screen
 * on, and forwards lifecycle, memory, configuration, focus, key and motion callbacks to it. Before
 * the player is built, onCreate may ask for phone-state permission, passes the "unity" intent
 * extra through an overridable hook, starts a device id lookup whose result lands in
 * GetDeviceId.SP_DEVICES_ID, and stores OS version, model and brand as JSON in
 * PlatformUtil.sysPropertyInfo. After it, the WeChat app id and channel entry are read from
 * manifest meta-data into shared static fields, and an emulator flag is set. mUnityPlayer is
 * assigned in onCreate, and the other callbacks that use it rely on that.
 */
package com.bravivik.extremesniper;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;
import com.unity3d.player.UnityPlayer;
import com.bravivik.base.PlatformUtil;
import com.bravivik.utils.GetDeviceId;
import com.bravivik.utils.MiitHelper;
import com.bravivik.utils.PermissionUtil;
import com.bravivik.weChat.WeChatSDK;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView below; it removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the game window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //低版本需主动获取手机状态，以获取IMEI
        if (PlatformUtil.isLowVersion()) {
            PermissionUtil.verifyPhoneStatePermissions(this);
        }

        // The "unity" extra goes through the overridable hook and is written back into the intent
        // before the player is constructed.
        String cmdLine = this.updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // 获取设备ID
        MiitHelper miitHelper = new MiitHelper(id -> {
            System.out.println("SP_DEVICES_ID:" + id);
            GetDeviceId.SP_DEVICES_ID = id;
        });
        miitHelper.getDeviceIds(UnityPlayerActivity.this);

        // Runs before the player is created, so sysPropertyInfo is already filled when Unity
        // starts.
        this.setSysInfo();
        this.mUnityPlayer = new UnityPlayer(this);
        this.setContentView(this.mUnityPlayer);
        this.mUnityPlayer.requestFocus();

        // The same id is registered with WeChat and kept in WeChatSDK.APP_ID for later calls.
        String wxAppId = this.getMetaDataFromApp("wx.appid");
        //注册微信
        WeChatSDK.registerToWX(this, wxAppId);
        //创建一个全局变量将WX key存下
        WeChatSDK.APP_ID = wxAppId;

        //获取渠道标识
        PlatformUtil.AppEntrance = this.getMetaDataFromApp("app.entrance");

        //检查是否运行在模拟器中
        PlatformUtil.isEmulator = EasyProtectorLib.checkIsRunningInEmulator(this, new EmulatorCheckCallback() {
            // The callback ignores its argument; only the boolean result assigned to
            // PlatformUtil.isEmulator is kept.
            @Override
            public void findEmulator(String s) {

            }
        });
    }

    /**
     * Reads a string from the application's manifest meta-data. If the package lookup fails, this
     * returns "".
     */
    private String getMetaDataFromApp(String key) {
        // Starts as "" so that a NameNotFoundException yields "" rather than null.
        String data = "";

        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            data = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Writes the OS release, model and brand under the keys Ver, Model and Brand as one JSON
     * string into PlatformUtil.sysPropertyInfo; on a JSON error the field keeps its earlier value.
     */
    private void setSysInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Ver", android.os.Build.VERSION.RELEASE);
            jsonObject.put("Model", android.os.Build.MODEL);
            jsonObject.put("Brand", android.os.Build.BRAND);

            PlatformUtil.sysPropertyInfo = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the newest launch extras.
        this.setIntent(intent);
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        // The player is torn down before the activity's own destruction runs.
        this.mUnityPlayer.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        this.mUnityPlayer.pause();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mUnityPlayer.start();
    }

    // Stop Unity.
    @Override
    protected void onStop() {
        super.onStop();
        this.mUnityPlayer.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Other levels are not passed to the player.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE goes straight to the player. Down and up events take normal dispatch and
        // reach onKeyDown or onKeyUp below.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? this.mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player's return value tells the system whether the key event was consumed.
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * Returns the argument unchanged, null included; a subclass can override it to edit the
     * command line before the player exists.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

}
