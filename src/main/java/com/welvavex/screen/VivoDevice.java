/*
 * Notch handling for one manufacturer. Notch support is read by reflection from a platform feature
 * class. The resolution used in the hide check becomes the display size when the real size is
 * larger than the screenshot size by exactly the status bar plus navigation bar height. The
 * visible notch width, height and bottom reserved height are scaled from the status bar height,
 * and all of them are 0 without a notch or when it is hidden.
 */
package com.welvavex.screen;

import android.annotation.SuppressLint;
import android.graphics.Point;

import com.welvavex.AndroidHelper;
import com.welvavex.UnityDelegate;

import java.lang.reflect.Method;

class VivoDevice extends AbstractDevice {
    @Override
    public Point getResolution() {
        int statusBarHeight = DeviceTools.getStatusBarHeight();
        int navigationBarHeight = DeviceTools.getNavigationBarHeight();
        Point realSize = DeviceTools.getScreenRealSize();
        Point screenShotPoint = DeviceTools.getScreenShotSize();
        int w = realSize.x > realSize.y ? realSize.x : realSize.y;
        int h = screenShotPoint.x > screenShotPoint.y ? screenShotPoint.x : screenShotPoint.y;
        // Example: real 2280, screenshot 2124, status bar 84 and navigation bar 72. Since 2280 -
        // 2124 = 156 = 84 + 72, the display size is returned instead of the real size.
        return w - h == statusBarHeight + navigationBarHeight ? DeviceTools.getScreenDisplaySize(AndroidHelper.getActivity()) : realSize;
    }

    @Override
    public boolean isSupportNotch() {
        boolean ret = false;
        try {
            @SuppressLint("PrivateApi") Class ftFeature = Class.forName("android.util.FtFeature");
            // Finds the method by a case-insensitive name match. If none matches, method stays
            // null, the invoke throws, and the catch returns false.
            Method[] methods = ftFeature.getDeclaredMethods();
            Method method = null;
            for (Method m :
                    methods) {
                if (m.getName().equalsIgnoreCase("isFeatureSupport")) {
                    method = m;
                    break;
                }
            }
            // query two FtFeature flags; either one counts as a notch
            ret = ((boolean) method.invoke(ftFeature, 0x00000020)) ||
                    ((boolean) method.invoke(ftFeature, 0x00000008));
        } catch (Exception e) {
            UnityDelegate.LogError( "isFeatureSupport:\n" + e.toString());
        }
        return ret;
    }

    @Override
    public boolean isHideNotch() {
        Point realSize = getResolution();
        Point screenShotPoint = DeviceTools.getScreenShotSize();
        int w = realSize.x > realSize.y ? realSize.x : realSize.y;
        int h = screenShotPoint.x > screenShotPoint.y ? screenShotPoint.x : screenShotPoint.y;
        int statusBarHeight = DeviceTools.getStatusBarHeight();
        // Example: w 2340, h 2256 and status bar 84 give a difference of 84, so the notch counts
        // as hidden. For the one named model, a difference of exactly 73 also counts.
        return w - h == statusBarHeight || (AndroidHelper.getPhoneModel().contains("V1824") && w - h == 73);
    }

    @Override
    public int getNotchWidth() {
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getStatusBarHeight() * 100 / 32 : 0;
    }

    @Override
    public int getNotchHeigth(){
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getStatusBarHeight() * 27 / 32 : 0;
    }

    public int getBottomDangerHeigth(){
        // Example: a 64 px status bar gives 64*24/32 = 48 at the bottom; it is 0 when there is no
        // notch or it is hidden.
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getStatusBarHeight() * 24 / 32 : 0;
    }
}
