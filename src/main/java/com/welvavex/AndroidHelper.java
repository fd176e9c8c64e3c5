/*
 * Bridges a Unity game to Android services through static methods that fetch the current activity
 * from UnityPlayer on each call. It covers runtime permission requests, a main-thread alert,
 * memory and disk readings, key–value storage in one preferences file, device identifiers cached
 * in static fields after the first lookup, locale, saving screenshots to the DCIM/Screenshots
 * gallery folder, and the install-permission settings page. Outcomes that arrive later, such as
 * the finished full-screen fix and permissions held back by their stored time, go back to Unity as
 * events through UnityDelegate. Most methods need UnityPlayer.currentActivity to be set before
 * they run.
 */
package com.welvavex;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;
import com.welvavex.screen.ScreenAdaptionHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AndroidHelper {
    /**
     * Scratch list used by requestOnePermission and cleared before each use; being static, it is
     * shared by all callers.
     */
    private static final List<String> permissions = new ArrayList<>();
    /**
     * Opened on first use by getSharedPref and kept for the rest of the process.
     */
    private static SharedPreferences _sharedPref;
    /**
     * Set only by FixFullScreen and returned as-is by getPhoneModel, so it stays empty until
     * FixFullScreen has been called.
     */
    private static String _model = "";
    /**
     * This and the next three caches use null to mean "not looked up yet"; once filled, even with
     * an empty string, the value is returned without another lookup.
     */
    private static String _imei = null;
    private static String _androidID = null;
    private static String _mac = null;
    private static String _channelID = null;
    /**
     * One MemoryInfo buffer that getAvailMemory refills on every call instead of allocating a new
     * one.
     */
    private static ActivityManager.MemoryInfo _memInfo;
    /**
     * Passed to ActivityCompat.requestPermissions so the activity's permission-result callback can
     * tell results of requests made here apart.
     */
    public static final int PermissionRequestCode = 10086;
    /**
     * Request code for the unknown-sources settings screen opened by
     * toInstallPermissionSettingIntent; it comes back with that activity's result.
     */
    public static int INSTALL_PERMISS_CODE = 666;
    /**
     * Baselines in kilobytes, set by init, to compare against later getDalvikMem and getPSSMem
     * readings.
     */
    public static long startDalvik;
    public static long startPSS;

    private static String _imgDir;

    /**
     * Read again on every call, so each helper acts on whichever activity Unity holds at that
     * moment.
     */
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * The application context outlives the activity and is used here for permission checks, system
     * services and the content resolver.
     */
    public static Context getContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Records the process PSS and Dalvik PSS at start as a baseline for later readings.
     */
    public static void init() {
        Debug.MemoryInfo memInfo = getMemInfo();
        startPSS = memInfo.getTotalPss();
        startDalvik = memInfo.dalvikPss;
    }
    /**
     * Only this process's pid is passed, so the returned array has exactly one entry, at index 0.
     */
    private static Debug.MemoryInfo getMemInfo() {
        ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] info = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        return info[0];
    }
    /**
     * Total proportional set size of this process in kilobytes, the same unit as startPSS.
     */
    public static long getPSSMem(){
        return getMemInfo().getTotalPss();
    }
    public static long getDalvikMem(){
        return getMemInfo().dalvikPss;
    }



    /**
     * Stores the model for getPhoneModel, then runs the screen fix on the main looper because view
     * changes belong on the UI thread; AndroidUpdateFullScreen is sent only after
     * ScreenAdaptionHelper.FixFullScreen returns.
     */
    public static void FixFullScreen(String model){
        _model = model;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ScreenAdaptionHelper.FixFullScreen();
                UnityDelegate.nativeDispatchEvent("AndroidUpdateFullScreen","");
            }
        });
    }

    /**
     * A null permission counts as not granted.
     */
    public static boolean checkPermission(String permission) {

        return permission != null && ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null permission means nothing to ask and returns true; otherwise the single name goes
     * through the shared list into requestPermission.
     */
    public static boolean requestOnePermission(String permission) {

        if (permission == null)
            return true;

        permissions.clear();
        permissions.add(permission);
        return requestPermission(permissions);
    }

    /**
     * Read and write storage are asked for together; the return value follows requestPermission.
     */
    public static boolean requestStoragePermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return requestPermission(permissions);
    }
    /**
     * The storage pair plus microphone access, requested in one call.
     */
    public static boolean requestRecordPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        return requestPermission(permissions);
    }

    /**
     * Skips granted permissions, holds back those whose stored time lies in the future, and asks
     * the system for the rest in one request. Returns true only when nothing needed asking; false
     * means a dialog was opened or at least one permission was held back.
     */
    public static boolean requestPermission(List<String> permission) {

        if (permission == null)
            return true;


        List<String> normalPermissions = new ArrayList<>();
        long nowTime = System.currentTimeMillis();
        int noRequestNum =0;
        for (int i = 0; i < permission.size(); i++) {
            String per = permission.get(i);
            if (!checkPermission(per)) {
                long lastReqTime = AndroidHelper.readLong(per);
                // The long stored under the permission's own name is a millisecond time before
                // which it is not asked again; 0 (never stored) or a past time lets it through.
                // E.g. stored 5,000 with now 4,000: held back and AndroidPermissionDenied is sent
                // with its name; with now 6,000 it joins the request.
                if (lastReqTime != 0 && nowTime < lastReqTime ){
                    noRequestNum ++;
                UnityDelegate.nativeDispatchEvent("AndroidPermissionDenied", per);
                }
                else{
                    normalPermissions.add(per);
                }
            }
        }

        // Whatever is left goes out in one system request, which returns false because the answer
        // arrives later.
        if (normalPermissions.size() > 0) {
            return requestPermissionArr(normalPermissions.toArray(new String[normalPermissions.size()]));
        }

        // Reached when nothing was requested: true if every permission was already granted or the
        // list was empty, false if any was held back.
        return noRequestNum == 0;
    }

    /**
     * Opens the system permission dialog and returns false at once, since the grant result arrives
     * later through the activity callback with PermissionRequestCode; a null or empty array
     * returns true without asking.
     */
    public static boolean requestPermissionArr(String... permission) {

        if (permission == null || permission.length <= 0)
            return true;

        UnityDelegate.Log("RequrestPermissionArr:"+Arrays.toString(permission));
        ActivityCompat.requestPermissions(getActivity(), permission, PermissionRequestCode);
        return false;
    }


    /**
     * NOTICE: 默认必须在主线程调用
     *
     * @param title    标题
     * @param msg      消息内容
     * @param okText   底部确认按钮的文字（必选）
     * @param okAction 点击确认按钮的回调（null则仅关闭）
     */
    public static void nativeAlert(String title, String msg, String okText,
                                   DialogInterface.OnClickListener okAction) {
        if (okAction == null) {
            okAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            };
        }

        // setCancelable(false) is applied to the dialog that show() returns, so back presses and
        // outside touches do not close it; only the button does.
        new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(msg)
                .setPositiveButton(okText, okAction).show()
                .setCancelable(false);
    }

	/* memory info ==================== */
    /**
     * 获取系统剩余内存
     *
     * @return 剩余内存(byte)
     */
    public static long getAvailMemory() {
        ActivityManager activityManager = (ActivityManager) getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo;
        // The MemoryInfo object is created once and then refilled by getMemoryInfo; concurrent
        // callers share the same buffer.
        if (_memInfo == null) {
            memoryInfo = new ActivityManager.MemoryInfo();
            _memInfo = memoryInfo;
        } else {
            memoryInfo = _memInfo;
        }
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }

	/* save data ==================== */

    private static SharedPreferences.Editor getEditor() {
        return getSharedPref().edit();
    }

    /**
     * Every read and write helper below uses this one private "uqee_data" file.
     */
    private static SharedPreferences getSharedPref() {

        if (_sharedPref == null) {
            _sharedPref = getActivity().getSharedPreferences("uqee_data",
                    Context.MODE_PRIVATE);
        }

        return _sharedPref;
    }

    /**
     * A missing key reads as 0, which requestPermission treats as "never held back".
     */
    public static long readLong(String key) {
        return getSharedPref().getLong(key, 0);
    }

    /**
     * commit writes synchronously and blocks until the value is stored, unlike the apply used in
     * SetTxTSUI.
     */
    public static void writeLong(String key, long data) {
        SharedPreferences.Editor edit = getEditor();
        edit.putLong(key, data);
        edit.commit();
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String readStr(String key) {
        return getSharedPref().getString(key, "");
    }

    public static void writeStr(String key, String data) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(key, data);
        edit.commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean readBool(String key) {
        return getSharedPref().getBoolean(key, false);
    }

    public static void writeBool(String key, boolean data) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(key, data);
        edit.commit();
    }

    //============= native
    public static boolean hasNorthFace() {
        // Read live from ScreenAdaptionHelper's static fields; no copy is kept in this class.
        return ScreenAdaptionHelper.hasNorthFace;
    }
    public static int getNorthHeight() {
        return ScreenAdaptionHelper.northHeight;
    }
    public static int getNorthWidth() {
        return ScreenAdaptionHelper.northWidth;
    }

    /**
     * 获取剩余磁盘空间
     *
     * @return 磁盘空间剩余大小(byte)
     */
    public static long getFreeDiskSpace() {
        // Measures the space available to the app on the data partition; any failure is logged and
        // returns 0, so 0 can also mean the reading failed.
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            Log.e("Unity", " GetFreeDiskSpace() failed:" + e.getMessage());
        }
        return 0;
    }


    //Read system.prop
    public static String getSystemProperty(String propName) throws Exception {
        // Calls the hidden SystemProperties.get(String) through reflection; unlike the variant
        // below, it passes exceptions on to the caller.
        Class cls = Class.forName("android.os.SystemProperties");
        Method method = cls.getMethod("get", String.class);
        return (String) method.invoke(cls, propName);
    }

    /**
     * Uses the two-argument get with "" as the default, and turns any reflection failure into ""
     * as well.
     */
    private static String getSystemPropertyByReflect(String key) {
        try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            final Method getMethod = systemProperties.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(systemProperties, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" above API 28, below 21, and on any exception. On 26 to 28 it calls getImei(int)
     * reflectively for the given SIM slot; on 21 to 25 it reads a system property instead. E.g.
     * SDK_INT 27 calls getImei(slotId), 23 reads the property, 30 gives "".
     */
    public static String _getIMEI(Context ctx, int slotId) {
        if (Build.VERSION.SDK_INT > 28) return "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                Method getImei = telephonyManager.getClass().getMethod("getImei", Integer.TYPE);
                return (String) getImei.invoke(telephonyManager, slotId);
            } else if (Build.VERSION.SDK_INT >= 21) {
                return getSystemPropertyByReflect("ril.gsm.imei");
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only SIM slot 0 is looked up, once; the cached result, even "", is returned on later calls.
     */
    public static String getIMEI() {
        if (_imei == null) {
            _imei = _getIMEI(getContext(), 0);
        }
        return _imei;
    }

    public static String getAndroidID() {
        if (_androidID != null)
            return _androidID;

        // Set to "" before the lookup so that a failure still leaves a non-null value and is not
        // retried.
        _androidID = "";
        try {
            _androidID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return _androidID;
    }

    public static String getWifiMacAddress() {
        if (_mac != null)
            return _mac;

        // Same caching pattern; if getMacAddress returns null, the field goes back to null and the
        // next call looks it up again.
        _mac = "";
        try {
            WifiManager manager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            _mac = info.getMacAddress();
        } catch (Exception e) {
        }
        return _mac;
    }


    /**
     * Read once through ChannelUtil and cached; a null result makes the next call look it up
     * again.
     */
    public static String getChannelID() {
        if (_channelID == null) {
            _channelID = ChannelUtil.getChannelValue(AndroidHelper.getActivity());
        }
        return _channelID;
    }

    public static String getPhoneModel() {
        return _model;
    }



    /**
     * Joins language and country of the first configured locale, e.g. "en-US"; a locale without a
     * country gives a trailing dash, as in "en-".
     */
    public static String getLocaleLang(){

        Locale loc;
        if (Build.VERSION.SDK_INT >= 24)
            loc = getActivity().getResources().getConfiguration().getLocales().get(0);
        else
            loc = getActivity().getResources().getConfiguration().locale;
        return loc.getLanguage() + "-" + loc.getCountry();
    }


    /**
     * On API 29 and above, the image at filepath is inserted into the gallery here and "" is
     * returned. Below 29 nothing is written: the method only returns the public DCIM folder plus
     * "/Screenshots/" and imgname, e.g. ".../DCIM/Screenshots/shot.png", with the folder part
     * cached in _imgDir.
     */
    public static String savePhoto(String filepath, String imgname){
        if (Build.VERSION.SDK_INT >= 29)
        {
            _savePhotoX(filepath, imgname);
            return "";
        }
        if (_imgDir == null){
            _imgDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Screenshots/";

        }

        return _imgDir+imgname;
    }
    /**
     * Asks the media scanner to index the file at this path so it appears in the gallery.
     */
    public static void scanPhoto(String filepath){
        Log.i("Unity","------------filePath"+filepath);
        //发送广播 刷新媒体扫描
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(new File(filepath)));
        getActivity().sendBroadcast(scannerIntent);
    }

    /**
     * Returns null when the file cannot be decoded or decoding throws.
     */
    public  static Bitmap loadBitmap(String filepath){
        try
        {
            return BitmapFactory.decodeFile(filepath);
        }catch(Exception e){
            UnityDelegate.LogError("loadBitmap error:" + e.toString());
        }
        return null;

    }

    /**
     * Decodes the file, inserts a pending MediaStore row under DCIM/Screenshots, streams the
     * bitmap into it as PNG, then clears IS_PENDING so the image becomes visible. A file that
     * cannot be decoded is logged and nothing is inserted.
     */
    private static void _savePhotoX(String filepath, String imgname )  {
        Bitmap photo = BitmapFactory.decodeFile(filepath);
        if (photo == null)
        {
            UnityDelegate.LogError("loadBitmap error:" + filepath);
            return;
        }
        // One millisecond timestamp feeds all date columns, which MediaStore stores in seconds.
        long timestamp = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_DCIM + File.separator +"Screenshots");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, imgname);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

        //增加时间
        values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000);
        // E.g. 1,700,000,000,000 ms gives DATE_ADDED 1,700,000,000 and DATE_EXPIRES
        // (1,700,000,000,000 + 86,400,000) / 1000 = 1,700,086,400, one day later.
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, (timestamp + DateUtils.DAY_IN_MILLIS) / 1000);

        // A pending row is hidden from other apps while its bytes are being written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = getContext().getContentResolver();
        //insert 返回uri
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try
        {
            try (OutputStream out = resolver.openOutputStream(uri))
            {//上面返回的uri打开此输出流
                // The quality value 100 is ignored for lossless PNG; a false return becomes an
                // IOException handled by the catch below.
                if (!photo.compress(Bitmap.CompressFormat.PNG, 100, out)) //把图片内容压缩流写入，实际就是图片写入流
                {
                    throw new IOException("Failed to compress");
                }
            }
            // 表示outputstream结束
            values.clear();
            // The cleared values object makes the update touch only these two columns; nulling
            // DATE_EXPIRES drops the expiry set at insert.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
        } catch (IOException e)
        {
            UnityDelegate.LogError(e.toString());
        }
    }

    /**
     * Writes the id under key "tsui" in a separate "tsui" preferences file, not the "uqee_data"
     * file used above; apply saves in the background.
     */
    public static void SetTxTSUI(String id) {
        SharedPreferences settings = getContext().getSharedPreferences("tsui", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tsui",id);
        editor.apply();
    }

    /**
     * 判断是否有安装权限
     */
    public static boolean hasInstallPermission() {
        // Below API 26 there is no per-app install permission, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getActivity().getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 跳转到安装权限页面
     */
    public static void gotoInstallPermission() {
        // Does nothing below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            toInstallPermissionSettingIntent();
        }

    }
    /**
     * 跳转到文件安装权限设置页面
     *
     */
    private static void toInstallPermissionSettingIntent() {
        // The package: URI opens the settings page for this app alone; its result returns with
        // INSTALL_PERMISS_CODE.
        Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        getActivity().startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }
    /**
     * The device's raw API level, e.g. 29 on Android 10.
     */
    public static int GetAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

}
