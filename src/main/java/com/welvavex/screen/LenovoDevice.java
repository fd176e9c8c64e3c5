/*
 * Reports the notch from a system bool resource and takes its size from two system dimensions.
 */
package com.welvavex.screen;

import android.content.res.Resources;

import com.welvavex.AndroidHelper;

class LenovoDevice extends AbstractDevice {
    @Override
    public boolean isSupportNotch() {
        Resources res = AndroidHelper.getActivity().getResources();
        // The system declares its notch in a bool resource.
        int resourceId = res.getIdentifier("config_screen_has_notch", "bool", "android");
        return resourceId > 0 && res.getBoolean(resourceId);
    }

    @Override
    public int getNotchWidth() {
        // Width and height fall to 0 when there is no notch or it is hidden, so callers need not
        // check first.
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getDimension("notch_w", "android") : 0;
    }

    @Override
    public int getNotchHeigth() {
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getDimension("notch_h", "android") : 0;
    }
}
