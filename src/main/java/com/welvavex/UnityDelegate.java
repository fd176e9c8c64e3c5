/*
 * Writes log lines to logcat under the tag "Unity" and forwards named events with string payloads
 * to Unity game objects through UnitySendMessage.
 */
package com.welvavex;

import com.unity3d.player.UnityPlayer;

public class UnityDelegate
{
	private final static String TAG = "Unity";

	public static void Log(String log)
	{
		android.util.Log.i(TAG, log);
	}

	public static void LogError(String log)
	{
		android.util.Log.e(TAG, log);
	}

	/**
	 * Targets the object "SDKObject" by default.
	 */
	public static void nativeDispatchEvent(String method, String jsonData)
	{
		nativeDispatchEvent("SDKObject", method, jsonData);
	}

	public static void nativeDispatchEvent(String className, String method, String jsonData)
	{
		Log("nativeDispatchEvent:" + method + ", " + jsonData);
		UnityPlayer.UnitySendMessage(className, method, jsonData);
	}
}
