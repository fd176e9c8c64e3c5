// Plain stand-in for the Unity engine's player view, which is not rebuilt here: it holds the
// current activity and writes each message meant for the game's scripts to the Android log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + " " + method + " " + message);
    }
}
