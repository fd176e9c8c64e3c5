/*
 * Reports a notch when the package manager lists a vendor system feature. The sizes are fixed at
 * 324 wide and 80 high, unless the base comparison finds the notch hidden.
 */
package com.welvavex.screen;

import android.app.Activity;

import com.welvavex.AndroidHelper;

class OppoDevice extends AbstractDevice {
    @Override
    public boolean isSupportNotch() {
        Activity a = AndroidHelper.getActivity();
        return a.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public int getNotchWidth() {
        return isSupportNotch() && !isHideNotch() ? 324 : 0;
    }

    @Override
    public int getNotchHeigth(){
        return isSupportNotch() && !isHideNotch() ? 80 : 0;
    }
}
