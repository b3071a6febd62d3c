/*
 * Wraps UnitySendMessage in one shared instance, so every message is a JSON string sent to the
 * same game object and method.
 */
package com.bravivik.base;

import com.unity3d.player.UnityPlayer;

/**
 * Hands JSON messages to the game.
 */
public class Unity {

    // The game object and its method that receive every message from the Android side
    public static final String GAME_OBJECT = "PlatformSDK";
    public static final String CALLBACK_METHOD = "OnPlatformCallback";

    public static Unity ins = new Unity();

    /**
     * Private, so ins is the only instance.
     */
    private Unity(){ }

    public void call(String json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_METHOD, json);
    }
}
