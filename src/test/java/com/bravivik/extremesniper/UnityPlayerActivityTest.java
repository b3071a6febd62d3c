/*
 * Launches the game's launcher activity under Robolectric and checks what start-up hands on, and
 * that lifecycle and input calls reach the player, which the stub UnityPlayer records in the log
 * under the tag "Unity". launch and playerCalls are shared with Launch and WeChatTest;
 * resetGameState empties the static device-ID cache and the log before each test.
 */
package com.bravivik.extremesniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bravivik.base.PlatformUtil;
import com.bravivik.utils.GetDeviceId;
import com.bravivik.weChat.WeChatSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * A launch fills the static SP_DEVICES_ID and later tests would still see it; clearing the log
     * keeps playerCalls to this test.
     */
    @Before
    public void resetGameState() {
        GetDeviceId.SP_DEVICES_ID = "";
        ShadowLog.clear();
    }

    /**
     * Resolves the MAIN/LAUNCHER activity of this package, checks it is UnityPlayerActivity,
     * passes the arguments in the "unity" extra and runs setup (create, start, postCreate, resume,
     * visible). Without a launcher, resolveActivity gives null and this throws
     * NullPointerException.
     */
    static ActivityController<UnityPlayerActivity> launch(String unityArgs) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(UnityPlayerActivity.class.getName(), name);
        intent.setClassName(RuntimeEnvironment.getApplication(), name).putExtra("unity", unityArgs);
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    /**
     * Messages logged under the tag "Unity" since the last ShadowLog.clear, oldest first.
     */
    static List<String> playerCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void launchHandsTheGameDeviceManifestAndPlayer() {
        // Only the System table holds an ID, so start-up must read it from there for SP_DEVICES_ID
        // to end up as "a1b2c3".
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        UnityPlayerActivity activity = launch("-force-gles").get();

        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
        assertEquals("a1b2c3", GetDeviceId.SP_DEVICES_ID);
        assertEquals("{\"Ver\":\"" + Build.VERSION.RELEASE + "\",\"Model\":\"" + Build.MODEL + "\",\"Brand\":\"" + Build.BRAND + "\"}",
                PlatformUtil.sysPropertyInfo);
        assertSame(activity.mUnityPlayer, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("wx0000000000000000", WeChatSDK.APP_ID);
        assertEquals("official", PlatformUtil.AppEntrance);
        assertFalse(PlatformUtil.isEmulator);
        // From Android 10 on the phone state is not asked for.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void launchWithoutAnyDeviceIdKeepsTheCacheEmpty() {
        // No ID is written and phone state is not granted, so MiitHelper never calls back and the
        // cache stays empty.
        launch(null);
        assertEquals("", GetDeviceId.SP_DEVICES_ID);
    }

    @Test
    public void launchOnAnEmulatorOrBelowAndroid10() {
        // This fingerprint contains "generic" and "sdk_gphone", and SDK_INT forced to P makes
        // isLowVersion true, so start-up both flags an emulator and asks for READ_PHONE_STATE.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:9/PSR1.180720.075/5124027:user/release-keys");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            UnityPlayerActivity activity = launch(null).get();
            assertTrue(PlatformUtil.isEmulator);
            assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        } finally {
            // Restored in finally so a failing assertion cannot leave SDK_INT at P for later
            // tests; 35 has to match the SDK the tests run on.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void lifecycleReachesThePlayer() {
        ActivityController<UnityPlayerActivity> controller = launch(null);
        UnityPlayerActivity activity = controller.get();
        Intent next = new Intent("next");
        controller.newIntent(next);
        assertSame(next, activity.getIntent());

        ShadowLog.clear();
        // Three memory signals give only two lowMemory calls, so the activity forwards some trim
        // levels and not others; the test fixes the count at two.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Reaches onConfigurationChanged only because the manifest lists the changed settings in
        // configChanges; otherwise Robolectric recreates the activity and the calls below would
        // differ.
        controller.configurationChange(config);
        activity.onWindowFocusChanged(false);
        controller.pause().stop().destroy();

        List<String> calls = playerCalls();
        assertEquals(List.of("lowMemory", "lowMemory"), calls.subList(0, 2));
        assertTrue(calls.get(2), calls.get(2).startsWith("configurationChanged") && calls.get(2).contains("land"));
        // subList to the end means these four must be the last calls, with nothing in between,
        // such as a second focus change.
        assertEquals(List.of("windowFocusChanged false", "pause", "stop", "destroy"), calls.subList(3, calls.size()));
    }

    @Test
    public void inputReachesThePlayer() {
        UnityPlayerActivity activity = launch(null).get();
        ShadowLog.clear();
        long now = SystemClock.uptimeMillis();
        // Back goes to the player instead of closing the activity; keyCode=4 in the log is
        // KEYCODE_BACK.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "abc", 0, 0)));
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0);
        assertTrue(activity.onTouchEvent(touch));
        MotionEvent scroll = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 10, 20, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(activity.onGenericMotionEvent(scroll));

        List<String> calls = playerCalls();
        // Five events, five calls: a handler that forwarded an event twice, for example through
        // both dispatchKeyEvent and onKeyDown, would fail here.
        assertEquals(calls.toString(), 5, calls.size());
        assertTrue(calls.toString(), calls.get(0).contains("action=ACTION_DOWN, keyCode=4"));
        assertTrue(calls.toString(), calls.get(1).contains("action=ACTION_UP, keyCode=4"));
        assertTrue(calls.toString(), calls.get(2).contains("ACTION_MULTIPLE"));
        assertTrue(calls.get(3), calls.get(3).contains("ACTION_DOWN") && calls.get(3).contains("x[0]=10.0"));
        assertTrue(calls.toString(), calls.get(4).contains("ACTION_SCROLL"));
    }
}
