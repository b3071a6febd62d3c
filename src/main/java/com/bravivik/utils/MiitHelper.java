/*
 * Looks up the device ID synchronously through DeviceIdUtils.getFirstDeviceId and, only when it is
 * non-empty, passes it to the listener on the calling thread before getDeviceIds returns.
 */
package com.bravivik.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Reads the device's ID and hands it to the listener when there is one.
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        void onIdsValid(String id);
    }

    private final AppIdsUpdater listener;

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public MiitHelper(AppIdsUpdater listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        String id = DeviceIdUtils.getFirstDeviceId(context);
        // An empty or null ID is not handed on, so GetDeviceId.SP_DEVICES_ID keeps "".
        if (!TextUtils.isEmpty(id)) {
            listener.onIdsValid(id);
        }
    }
}
