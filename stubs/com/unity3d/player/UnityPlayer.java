package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which the game provides at run time. The host sets
 * currentActivity; a message sent to Unity is only logged under the tag "UnityPlayer".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs here; Unity calls the GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}
