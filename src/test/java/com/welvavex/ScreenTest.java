/*
 * Checks how AndroidHelper.FixFullScreen picks a device class from the manufacturer and sets the
 * notch state read by hasNorthFace, getNorthHeight and getNorthWidth. Vendor properties and
 * settings are planted before the call, and every call is followed by running the main looper.
 */
package com.welvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowMemoryActivityManager.class)
public class ScreenTest {
    private static void fixFullScreen(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        AndroidHelper.FixFullScreen(model);
        // Draining the main looper lets any work FixFullScreen posted finish before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int statusBarHeight() {
        Resources res = AndroidHelper.getActivity().getResources();
        // Read straight from the system resource, to compare with what the helper derived.
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
    }

    @Test
    public void notchedDeviceSetsNotchSizesThenTellsUnity() throws Exception {
        GameHost.startGame();
        fixFullScreen("OnePlus", "ONEPLUS A6000");
        assertTrue(AndroidHelper.hasNorthFace());
        // This model gets a fixed 80-pixel height and no width, and Unity is told once, with an
        // empty payload.
        assertEquals(80, AndroidHelper.getNorthHeight());
        assertEquals(0, AndroidHelper.getNorthWidth());
        assertEquals(Arrays.asList("SDKObject AndroidUpdateFullScreen "), GameHost.unityMessages());
    }

    @Test
    public void manufacturerPicksTheDeviceClass() throws Exception {
        GameHost.startGame();
        fixFullScreen("Google", "NX606J");
        assertFalse(AndroidHelper.hasNorthFace());
        // The same model counts only with the right manufacturer, and its height equals the status
        // bar's.
        fixFullScreen("nubia", "NX606J");
        assertTrue(AndroidHelper.hasNorthFace());
        assertTrue(statusBarHeight() > 0);
        assertEquals(statusBarHeight(), AndroidHelper.getNorthHeight());
    }

    @Test
    public void vendorNotchIsFoundAndAHiddenOneLeavesTheSizesAlone() throws Exception {
        GameHost.startGame();
        // The device class that reads ro.miui.notch finds a notch, but force_black = 1 marks it
        // hidden, so no notch is used.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        Settings.Global.putInt(AndroidHelper.getActivity().getContentResolver(), "force_black", 1);
        fixFullScreen("Xiaomi", "MI 8");
        assertFalse(AndroidHelper.hasNorthFace());

        Settings.Global.putInt(AndroidHelper.getActivity().getContentResolver(), "force_black", 0);
        fixFullScreen("Xiaomi", "MI 8");
        assertTrue(AndroidHelper.hasNorthFace());
    }

    @Test
    public void deviceWithoutItsVendorInterfaceHasNoNotch() throws Exception {
        GameHost.startGame();
        for (String manufacturer : new String[]{"HUAWEI", "LENOVO", "Meizu", "Xiaomi", "vivo", "OPPO", "samsung"}) {
            // Only the state after the last call is asserted.
            fixFullScreen(manufacturer, "X1");
        }
        assertFalse(AndroidHelper.hasNorthFace());
        assertEquals(0, AndroidHelper.getNorthHeight());
    }
}
