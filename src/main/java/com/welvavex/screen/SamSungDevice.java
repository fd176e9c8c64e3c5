/*
 * Notch handling for one manufacturer. A notch is reported when the system string resource
 * config_mainBuiltInDisplayCutout exists and is not empty. Visible sizes are scaled from the
 * status bar height.
 */
package com.welvavex.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;

import com.welvavex.AndroidHelper;

class SamSungDevice extends AbstractDevice {
    @Override
    public boolean isSupportNotch() {
        Activity a = AndroidHelper.getActivity();
        Resources res = a.getResources();
        int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        boolean hasCutout = false;
        // A resourceId of 0 means the resource does not exist, and then no notch is reported.
        if(resourceId > 0){
            String spec = res.getString(resourceId);
            hasCutout = spec != null && !TextUtils.isEmpty(spec);
        }
        return hasCutout;
    }

    @Override
    public int getNotchWidth() {
        // Example: a 96 px status bar gives 96*100/32 = 300, or 0 when there is no notch or it is
        // hidden.
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getStatusBarHeight() * 100 / 32 : 0;
    }

    @Override
    public int getNotchHeigth(){
        // Example: a 96 px status bar gives 96*27/32 = 81.
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getStatusBarHeight() * 27 / 32 : 0;
    }
}
