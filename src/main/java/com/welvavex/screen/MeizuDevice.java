/*
 * Detects the notch through a system feature class found by reflection, treats a global setting of
 * 1 as hidden, and reads the height from a dimension of the system UI package.
 */
package com.welvavex.screen;

import android.provider.Settings;

import com.welvavex.AndroidHelper;
import com.welvavex.UnityDelegate;

import java.lang.reflect.Field;

class MeizuDevice extends AbstractDevice {
    /**
     * Reads FlymeFeature.IS_FRINGE_DEVICE via reflection. A missing class or field yields false.
     */
    @Override
    public boolean isSupportNotch() {
        boolean ret = false;
        try {
            Class flymeFeature = Class.forName("flyme.config.FlymeFeature");
            Field field = flymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
            // The field is static, so the object passed to get is ignored.
            ret = (boolean) field.get(flymeFeature);
        } catch (Exception e) {
            UnityDelegate.LogError( "isFeatureSupport Exception:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public boolean isHideNotch() {
        // An absent setting reads as 0, meaning the notch is shown.
        return Settings.Global.getInt(AndroidHelper.getActivity().getContentResolver(), "mz_fringe_hide", 0) == 1;
    }

    @Override
    public int getNotchHeigth() {
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getDimension("fringe_height", "com.android.systemui") : 0;
    }
}
