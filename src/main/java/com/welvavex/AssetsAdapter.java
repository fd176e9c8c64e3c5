/*
 * Reads files packaged in the APK's assets folder through the Unity activity's AssetManager, as
 * raw bytes, as text, or as a presence check. Each method opens its own stream and closes it in a
 * finally block. Failures are logged under the "Unity" tag and reported by returning null or false
 * rather than by throwing.
 */
package com.welvavex;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsAdapter {


    /**
     * Reads the whole asset, chunk by chunk until the end of the stream. It returns null if the
     * asset cannot be opened or read.
     */
    public static byte[] getStreamingAssets(String path) {
        InputStream stream = null;
        byte[] buffer = null;

        try {
            stream = UnityPlayer.currentActivity.getAssets().open(path);
            // AssetManager.open throws for a missing asset rather than returning null, so missing
            // files normally end up in the catch block.
            if (stream != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads 8 KB at a time; e.g. a 20,000-byte asset arrives as 8192, 8192 and 3616
                // bytes, then read returns -1.
                byte[] chunk = new byte[8192];
                int count;
                while ((count = stream.read(chunk)) != -1) {
                    out.write(chunk, 0, count);
                }
                buffer = out.toByteArray();
            } else {
                Log.e("Unity", "load Stream failed(not exist):" + path);
            }
        } catch (Exception e) {
            Log.e("Unity", "load Stream failed:" + path + "." + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
                // A collection is requested only when a stream was opened, after it has been
                // closed.
                System.gc();
            }
        }
        return buffer;
    }

    public static String getStreamingText(String path) {
        InputStream stream = null;
        BufferedReader reader = null;
        String text = null;


        try {
            stream = UnityPlayer.currentActivity.getAssets().open(path);
            if (stream != null) {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder b = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators and none are added back, so "a\nb" becomes
                    // "ab".
                    b.append(line);
                }
                text = b.toString();
            } else {
                Log.e("Unity", "load Stream failed(not exist):" + path);
            }
        } catch (Exception e) {
            Log.e("Unity", "load Stream failed:" + path + "." + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return text;
    }

    /**
     * Opening and closing the asset is the whole check; any failure, including a missing file,
     * gives false, never null.
     */
    public static Boolean isStreamingExist(String path) {
        InputStream stream = null;
        Boolean result = false;
        try {
            stream = UnityPlayer.currentActivity.getAssets().open(path);
            if (stream != null)
                result = true;
        } catch (Exception ignored) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }
}
