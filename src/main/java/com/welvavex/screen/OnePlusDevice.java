/*
 * Always reports a notch, 80 high unless the base check finds it hidden; the width stays 0.
 */
package com.welvavex.screen;

class OnePlusDevice extends AbstractDevice {
    @Override
    public int getNotchHeigth() {
        return isSupportNotch() && !isHideNotch() ? 80 : 0;
    }

    @Override
    public boolean isSupportNotch() {
        return true;
    }
}
