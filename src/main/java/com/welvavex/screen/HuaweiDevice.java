/*
 * Notch handling for one manufacturer. Notch presence and size come from a vendor utility class,
 * called by reflection through the activity's class loader. A secure setting value of 1 counts as
 * the notch being hidden; otherwise the base size comparison decides. Any reflection failure is
 * logged and treated as no notch or a 0x0 size.
 */
package com.welvavex.screen;

import android.app.Activity;
import android.provider.Settings;

import com.welvavex.AndroidHelper;
import com.welvavex.UnityDelegate;

import java.lang.reflect.Method;

class HuaweiDevice extends AbstractDevice {
    @Override
    public boolean isSupportNotch() {
        boolean ret = false;
        try {
            Activity a = AndroidHelper.getActivity();
            ClassLoader hwClassLoader = a.getClassLoader();
            Class HwNotchSizeUtil = hwClassLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The Class object is passed as receiver, which works only when the method is static.
            // Otherwise invoke throws, and the catch leaves ret false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            UnityDelegate.LogError( "isFeatureSupport Exception:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public boolean isHideNotch() {
        Activity a = AndroidHelper.getActivity();
        // When the setting is absent it reads as 0, so the base check decides.
        int notchStatus = Settings.Secure.getInt(a.getContentResolver(), "display_notch_status", 0);
        return notchStatus == 1 ? true : super.isHideNotch();
    }

    @Override
    public int getNotchWidth() {
        // Index 0 of the returned array is the width and index 1 is the height.
        return isSupportNotch() && !isHideNotch() ? getNotchSize()[0] : 0;
    }

    @Override
    public int getNotchHeigth(){
        return isSupportNotch() && !isHideNotch() ? getNotchSize()[1] : 0;
    }

    private int[] getNotchSize() {
        int[] defaultSize = {0, 0};
        try {
            Activity a = AndroidHelper.getActivity();
            ClassLoader hwClassLoader = a.getClassLoader();
            Class HwNotchSizeUtil = hwClassLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            return (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            UnityDelegate.LogError( "getNotcSize Exception:" + e.getMessage());
        }
        return defaultSize;
    }
}
