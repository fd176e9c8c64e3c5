/*
 * Detects a display notch and records its size in static fields for other code to read.
 * Separately, on API 28 and above, it makes the window full screen into the cutout. FixFullScreen
 * logs display details, picks a device handler by a substring of the upper-cased manufacturer, and
 * fills the fields only when a notch exists and is not hidden. The fields are only ever set, so
 * calling FixFullScreen again cannot clear an earlier result.
 */
package com.welvavex.screen;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvavex.AndroidHelper;
import com.welvavex.UnityDelegate;

import java.util.Locale;

public class ScreenAdaptionHelper{
    /**
     * True only after FixFullScreen finds a notch that is not hidden.
     */
    public static Boolean hasNorthFace = false; // 刘海屏
    /**
     * Pixel sizes from the chosen handler. They stay 0 unless a visible notch is found.
     */
    public static int northWidth = 0;
    public static int northHeight = 0;

    private static void _FixAndroidP(){
        Window window = AndroidHelper.getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets window content extend into a cutout on the short edges of the screen.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        //设置界面全屏
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(option);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public static void FixFullScreen() {
        AbstractDevice device = null;
        // Locale.ROOT keeps upper-casing the same whatever the user's locale is, so the substring
        // checks below match reliably.
        String phoneUpperModel = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        UnityDelegate.Log( "phoneUpperModel: " + phoneUpperModel + ", model: " + AndroidHelper.getPhoneModel());
        UnityDelegate.Log("----------- north =" + DeviceTools.getStatusBarHeight());
        UnityDelegate.Log("----------- cutout =" + DeviceTools.getDisplayCutout(AndroidHelper.getActivity().getWindow()));
        // The checks run in order and the first hit wins. Any manufacturer that matches none of
        // them uses the generic handler.
        if (phoneUpperModel.contains("HUAWEI")) {
            device = new HuaweiDevice();
        } else if (phoneUpperModel.contains("LENOVO") || phoneUpperModel.contains("MOTO")) {
            device = new LenovoDevice();
        } else if (phoneUpperModel.contains("MEIZU")) {
            device = new MeizuDevice();
        } else if (phoneUpperModel.contains("NUBIA")) {
            device = new NubiaDevice();
        } else if (phoneUpperModel.contains("ONEPLUS")) {
            device = new OnePlusDevice();
        } else if (phoneUpperModel.contains("OPPO")) {
            device = new OppoDevice();
        } else if (phoneUpperModel.contains("VIVO")) {
            device = new VivoDevice();
        } else if (phoneUpperModel.contains("XIAOMI")) {
            device = new XiaomiDevice();
        } else if (phoneUpperModel.contains("SAMSUNG")) {
            device = new SamSungDevice();
        } else {
            //除指定的手机 其他的采取通用逻辑
            device = new DefaultDevice();
        }

        // isHideNotch and the size getters run only for a device that reports a notch. The getters
        // check both conditions again themselves.
        if (device != null && device.isSupportNotch()) {
            UnityDelegate.Log("刘海屏！");
            if (device.isHideNotch()) {
                UnityDelegate.Log("刘海屏 隐藏！");
            } else {
                UnityDelegate.Log("刘海屏 全屏显示！");
                hasNorthFace = true;
                northHeight = device.getNotchHeigth();
                northWidth = device.getNotchWidth();
            }
        }
    }

    public static void FixAndroidP() {
        int sdkInt = Build.VERSION.SDK_INT;
        // API 28 is the first level with layoutInDisplayCutoutMode; older versions skip the whole
        // adjustment.
        if(sdkInt >= 28){
            _FixAndroidP();
        }
    }
}
