/*
 * Puts one Android ID into both settings tables, launches through the shared helper, then prints
 * the static values start-up set and every stub player call. Nothing is asserted, so a run only
 * shows a start and cannot fail on its values.
 */
package com.bravivik.extremesniper;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.bravivik.base.PlatformUtil;
import com.bravivik.utils.GetDeviceId;
import com.bravivik.weChat.WeChatSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as Android would, with Robolectric as the device, and prints what the game
 * was handed. Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The same ID goes into both tables: DeviceIdUtils.getFirstDeviceId reads the System one,
        // as DeviceLookupsTest shows, while GetDeviceId falls back to the Secure one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");

        // Resolves the launcher activity from the manifest and takes it through create, start, resume.
        Activity activity = UnityPlayerActivityTest.launch("-screen-fullscreen 1").get();

        System.out.println("launched " + activity.getClass().getName());
        System.out.println("PlatformUtil.sysPropertyInfo = " + PlatformUtil.sysPropertyInfo);
        System.out.println("PlatformUtil.AppEntrance = " + PlatformUtil.AppEntrance);
        System.out.println("PlatformUtil.isEmulator = " + PlatformUtil.isEmulator);
        System.out.println("WeChatSDK.APP_ID = " + WeChatSDK.APP_ID);
        System.out.println("GetDeviceId.SP_DEVICES_ID = " + GetDeviceId.SP_DEVICES_ID);
        // Each line is one message the stub UnityPlayer logged under the tag Unity, in the order
        // the activity made the calls.
        for (String call : UnityPlayerActivityTest.playerCalls()) {
            System.out.println("Unity player: " + call);
        }
    }
}
