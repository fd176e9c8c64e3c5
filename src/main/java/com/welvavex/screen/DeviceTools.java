/*
 * Measures the current activity's screen in several ways and reads system dimensions by resource
 * name, giving the device classes of this package the pixel sizes of the status bar, navigation
 * bar and notch. Most lookups go through AndroidHelper.getActivity(), so an activity must already
 * be set when they run.
 */
package com.welvavex.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.welvavex.AndroidHelper;

/**
 * Screen sizes and system dimensions of the current activity, for the notch devices.
 */
class DeviceTools {
    //屏幕真实宽高，包含状态栏和导航栏
    static Point getScreenRealSize() {
        Point size = new Point();
        AndroidHelper.getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    //截屏宽高：窗口根视图，不含系统遮住的刘海区和导航栏
    static Point getScreenShotSize() {
        // Both values are 0 until the decor view has been laid out.
        View decor = AndroidHelper.getActivity().getWindow().getDecorView();
        return new Point(decor.getWidth(), decor.getHeight());
    }

    //应用可用的显示宽高，不含导航栏
    static Point getScreenDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    static int getStatusBarHeight() {
        return getDimension("status_bar_height", "android");
    }

    static int getNavigationBarHeight() {
        return getDimension("navigation_bar_height", "android");
    }

    /**
     * A dimension in pixels looked up by name in the given package; 0 where there is none.
     */
    static int getDimension(String name, String defPackage) {
        Resources res = AndroidHelper.getActivity().getResources();
        int resourceId = res.getIdentifier(name, "dimen", defPackage);
        // getIdentifier answers 0 for an unknown name, and asking for resource 0 would throw,
        // hence the check.
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    static DisplayCutout getDisplayCutout(Window window) {
        // DisplayCutout exists only from API 28, so older systems get null.
        if (Build.VERSION.SDK_INT < 28) return null;
        // getRootWindowInsets is null while the view is not attached to a window.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
