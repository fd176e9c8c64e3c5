/*
 * Notch handling tied to one phone model substring. That model reports a notch as tall as the
 * status bar; its width stays 0.
 */
package com.welvavex.screen;

import com.welvavex.AndroidHelper;

class NubiaDevice extends AbstractDevice {
    @Override
    public boolean isSupportNotch() {
        return AndroidHelper.getPhoneModel().contains("NX606J");
    }

    @Override
    public int getNotchHeigth() {
        return isSupportNotch() && !isHideNotch() ? DeviceTools.getStatusBarHeight() : 0;
    }
}
