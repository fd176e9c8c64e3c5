/*
 * Default notch policy that the device subclasses override: no notch, and every notch and bottom
 * size is 0. isHideNotch compares the longer side of the resolution with the longer side of the
 * screenshot size. A difference equal to the status bar height counts as a hidden notch; for
 * example, 2340 - 2260 = 80 with an 80 px status bar returns true.
 */
package com.welvavex.screen;

import android.graphics.Point;

abstract class AbstractDevice {
    //设备是否是有效宽高
    public Point getResolution() {
        return DeviceTools.getScreenRealSize();
    }

    //厂商是否支持刘海屏
    public boolean isSupportNotch() {
        return false;
    }

    //默认刘海是否隐藏
    public boolean isHideNotch() {
        Point resolution = getResolution();
        Point screenShotSize = DeviceTools.getScreenShotSize();
        int w = resolution.x > resolution.y ? resolution.x : resolution.y;
        int h = screenShotSize.x > screenShotSize.y ? screenShotSize.x : screenShotSize.y;
        return w - h == DeviceTools.getStatusBarHeight();
    }

    //withNotch添加上刘海区高度后的应用行为高度 ===底部不能展示内容区域
    public int getBottomDangerHeigth(){
        return 0;
    }

    public int getNotchWidth() {
        return 0;
    }

    public int getNotchHeigth() {
        return 0;
    }
}
