/*
 * Runs AndroidHelper's permission, device-fact, preference, asset, media, install-setting and
 * dialog calls against a Robolectric activity from GameHost.startGame, which first puts the
 * bridge's static fields back to their first values. Results are checked through Robolectric
 * shadows and through GameHost.unityMessages, the messages logged under the UnityPlayer tag, in
 * order. The ShadowMemoryActivityManager config supplies per-process memory figures that
 * Robolectric would otherwise leave null.
 */
package com.welvavex;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowMemoryActivityManager.class)
public class AndroidHelperTest {
    /**
     * Permissions named by the most recent request the activity shadow recorded.
     */
    private static String[] lastRequest(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void deniedPermissionIsHeldBackFor4h48mAndAnswersReachUnity() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        // False means not yet granted; the call also sends the request, as the next line shows.
        assertFalse(AndroidHelper.requestOnePermission(RECORD_AUDIO));
        assertArrayEquals(new String[]{RECORD_AUDIO}, lastRequest(activity));

        // Results are forwarded in the order given, denied as AndroidPermissionDenied and granted
        // as AndroidPermissionGranted, even for a permission this test never asked for.
        activity.onRequestPermissionsResult(AndroidHelper.PermissionRequestCode,
                new String[]{RECORD_AUDIO, READ_PHONE_STATE}, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals(Arrays.asList("SDKObject AndroidPermissionDenied " + RECORD_AUDIO,
                "SDKObject AndroidPermissionGranted " + READ_PHONE_STATE), GameHost.unityMessages());

        // held back: only the storage permissions are asked, the denial is told again
        assertFalse(AndroidHelper.requestRecordPermission());
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, lastRequest(activity));
        assertEquals("SDKObject AndroidPermissionDenied " + RECORD_AUDIO, GameHost.unityMessages().get(2));
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        assertFalse(AndroidHelper.requestOnePermission(RECORD_AUDIO));
        // Same request object as before: a held-back single request asks nothing at all.
        assertSame(storage, shadowOf(activity).getLastRequestedPermission());

        // The hold is stored as an expiry time in milliseconds under the permission's own name;
        // 17280000 ms is 4.8 h, or 4 h 48 min, and the 60000 ms margin allows for the time the
        // test took since the denial.
        long heldFor = AndroidHelper.readLong(RECORD_AUDIO) - System.currentTimeMillis();
        assertTrue(heldFor > 17280000L - 60000 && heldFor <= 17280000L);
        // Moving the expiry one millisecond into the past lifts the hold, so the next call asks
        // again.
        AndroidHelper.writeLong(RECORD_AUDIO, System.currentTimeMillis() - 1);
        assertFalse(AndroidHelper.requestOnePermission(RECORD_AUDIO));
        assertArrayEquals(new String[]{RECORD_AUDIO}, lastRequest(activity));

        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(AndroidHelper.checkPermission(RECORD_AUDIO));
        assertTrue(AndroidHelper.requestOnePermission(RECORD_AUDIO));
        assertFalse(AndroidHelper.checkPermission(null));
        assertTrue(AndroidHelper.requestOnePermission(null));
    }

    @Test
    public void deviceFactsAreReadFromTheSystem() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        // Each fact is planted in a shadow first, so the helper's answer can be compared with a
        // known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 123456789L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        // 100 blocks in total, 20 free and 10 available to the app, each 4096 bytes in
        // ShadowStatFs.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        // The model passed here is the one getPhoneModel returns below.
        AndroidHelper.FixFullScreen("MI 8");

        assertEquals("", AndroidHelper.getIMEI());
        assertEquals("a1b2c3d4", AndroidHelper.getAndroidID());
        assertEquals("02:00:00:aa:bb:cc", AndroidHelper.getWifiMacAddress());
        assertEquals("MI 8", AndroidHelper.getPhoneModel());
        assertEquals("en-US", AndroidHelper.getLocaleLang());
        // 35 is the API level Robolectric runs this test at, and the same figure comes back as a
        // system property.
        assertEquals(35, AndroidHelper.GetAndroidVersion());
        assertEquals(123456789L, AndroidHelper.getAvailMemory());
        // PSS is the shadow's dalvikPss plus nativePss, 2048 + 4096 = 6144; the Dalvik figure is
        // dalvikPss alone.
        assertEquals(2048 + 4096, AndroidHelper.getPSSMem());
        assertEquals(2048, AndroidHelper.getDalvikMem());
        // Free space counts available blocks, not free ones: 10 × 4096 = 40960 bytes.
        assertEquals(10L * 4096, AndroidHelper.getFreeDiskSpace());
        assertEquals("35", AndroidHelper.getSystemProperty("ro.build.version.sdk"));
    }

    @Test
    public void savedValuesStayInTheirPreferenceFiles() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        AndroidHelper.writeLong("score", 42L);
        AndroidHelper.writeStr("name", "lv");
        AndroidHelper.writeBool("sound", true);
        AndroidHelper.SetTxTSUI("tsui-7");

        assertEquals(42L, AndroidHelper.readLong("score"));
        assertEquals("lv", AndroidHelper.readStr("name"));
        assertTrue(AndroidHelper.readBool("sound"));
        // A missing key reads as 0, "" and false here rather than null.
        assertEquals(0L, AndroidHelper.readLong("none"));
        assertEquals("", AndroidHelper.readStr("none"));
        assertFalse(AndroidHelper.readBool("none"));
        // General values live in the uqee_data preferences file, while SetTxTSUI writes the tsui
        // key of a separate tsui file.
        assertEquals("lv", activity.getSharedPreferences("uqee_data", 0).getString("name", null));
        assertEquals("tsui-7", activity.getSharedPreferences("tsui", 0).getString("tsui", null));
    }

    @Test
    public void streamingAssetsAreReadAndMissingOnesGiveNullOrFalse() throws Exception {
        GameHost.startGame();
        // getStreamingAssets gives the raw bytes, trailing newline included.
        assertEquals("splash_studio.mp4\n", new String(AssetsAdapter.getStreamingAssets("Data/opening_video.txt")));
        assertEquals("StreamingAssets/splash_logo.mp4,splash_studio.mp4", AssetsAdapter.getStreamingText("Data/splash_video.txt"));
        assertTrue(AssetsAdapter.isStreamingExist("splash_logo.mp4"));
        // A missing file gives null from both readers and false from isStreamingExist.
        assertNull(AssetsAdapter.getStreamingAssets("Data/none.txt"));
        assertNull(AssetsAdapter.getStreamingText("Data/none.txt"));
        assertFalse(AssetsAdapter.isStreamingExist("Data/none.txt"));
    }

    @Test
    public void photoIsInsertedIntoScreenshotsAndScanned() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        File png = new File(activity.getCacheDir(), "shot.png");
        // A real 4×4 PNG is written so loadBitmap can decode it at the end.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());

        // An empty string means the save went through.
        assertEquals("", AndroidHelper.savePhoto(png.getPath(), "shot.png"));
        // The first insert carries the MediaStore row: the Screenshots folder under DCIM, the
        // given display name and the PNG MIME type.
        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/Screenshots", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("shot.png", inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/png", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // A later update clears IS_PENDING, which makes the saved image visible to other apps.
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));


        AndroidHelper.scanPhoto(png.getPath());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(png), scan.getData());
        assertEquals(4, AndroidHelper.loadBitmap(png.getPath()).getWidth());
    }

    @Test
    public void installPermissionOpensSettingsAndTellsUnityOnReturn() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        // Refusing unknown sources makes hasInstallPermission false, the state in which the
        // settings screen is needed.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertFalse(AndroidHelper.hasInstallPermission());

        AndroidHelper.gotoInstallPermission();
        // The settings screen is opened for a result and pointed at this app's package.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.zenmevan.wolongyin2", settings.intent.getDataString());
        // A cancelled return sends nothing; only RESULT_OK sends InstallAppPermission, with an
        // empty payload.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(GameHost.unityMessages().isEmpty());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("SDKObject InstallAppPermission "), GameHost.unityMessages());
    }

    @Test
    public void alertShowsUntilItsButtonIsPressed() throws Exception {
        GameHost.startGame();
        // Title, message, button text and a null callback.
        AndroidHelper.nativeAlert("提示", "网络错误", "确定", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络错误", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running queued main-thread work lets the click's effects finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
