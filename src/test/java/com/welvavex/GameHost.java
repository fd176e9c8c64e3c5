package com.welvavex;

import android.app.ActivityManager;
import android.os.Debug;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.welvavex.screen.ScreenAdaptionHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Android host's part that Robolectric lacks, and the game start, for the tests and the example.
 */
public final class GameHost {
    private static final Class<?>[] STATEFUL = {AndroidHelper.class, ChannelUtil.class,
            LqgameSdkWrapper.class, SplashHelper.class, ScreenAdaptionHelper.class, IpaynowPlugin.class};
    private static Map<Field, Object> firstValues;

    /** Robolectric's ActivityManager answers getProcessMemoryInfo with null; this answers it. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 2048;
                infos[i].dalvikPrivateDirty = 1024;
                infos[i].nativePss = 4096;
            }
            return infos;
        }
    }

    /** Starts the launcher activity as in a new process. */
    public static ActivityController<UqeeActivityIg> startGame() throws IllegalAccessException {
        resetBridge();
        return Robolectric.buildActivity(UqeeActivityIg.class).setup();
    }

    /** Sets the bridge's static state back to its first values, as the tests share a class loader. */
    public static void resetBridge() throws IllegalAccessException {
        if (firstValues == null) {
            firstValues = new HashMap<>();
            for (Class<?> c : STATEFUL) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        firstValues.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : firstValues.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    /** Every message that reached Unity, as "object method payload". */
    public static List<String> unityMessages() {
        return logs("UnityPlayer");
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
