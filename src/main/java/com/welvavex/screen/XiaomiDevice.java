/*
 * Finds the notch from a system property, treats a global setting of 1 as hidden, and reads both
 * sizes from system dimensions.
 */
package com.welvavex.screen;

import android.provider.Settings;

import com.welvavex.AndroidHelper;
import com.welvavex.UnityDelegate;

class XiaomiDevice extends AbstractDevice {
    @Override
    public boolean isSupportNotch() {
        boolean ret = false;
        try {
            // Comparing from the constant side keeps a null property from throwing; anything but
            // exactly "1" means no notch.
            ret = "1".equals(AndroidHelper.getSystemProperty("ro.miui.notch"));
        } catch (Exception e) {
            UnityDelegate.LogError( "isFeatureSupport Exception:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public boolean isHideNotch() {
        // A missing setting counts as 0.
        return Settings.Global.getInt(AndroidHelper.getActivity().getContentResolver(), "force_black", 0) == 1;
    }

    @Override
    public int getNotchWidth() {
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getDimension("notch_width", "android") : 0;
    }

    @Override
    public int getNotchHeigth() {
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getDimension("notch_height", "android") : 0;
    }
}
