/*
 * Hosts the Unity player activity and passes its lifecycle and permission results on to other
 * code. Creation logs, hides the title bar before the superclass builds the player, then gives
 * SplashHelper the activity and its mUnityPlayer. Resume and pause reach SplashHelper only after
 * the superclass has handled them. Each permission result becomes its own event, and a denial is
 * also stored with a deadline through AndroidHelper.
 */
package com.welvavex.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.welvavex.AndroidHelper;
import com.welvavex.SplashHelper;
import com.welvavex.UnityDelegate;

import java.util.List;

public class UqeeActivity extends com.unity3d.player.UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UnityDelegate.Log( "UqeeActivity.Create");
        // Requested before super.onCreate so the feature is set before the superclass puts up its
        // content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because mUnityPlayer is assigned inside the superclass's
        // onCreate.
        SplashHelper.init(this,mUnityPlayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SplashHelper.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SplashHelper.OnPause();
        // The orientation is re-requested on every pause, so it is applied again whenever the
        // activity comes back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    
    /**
     * Milliseconds added to the current time when a permission is denied; AndroidHelper.writeLong
     * stores the sum under the permission name.
     */
    private static final long PERMISSION_TIMEOUT   = 17280000L;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        long now = System.currentTimeMillis();
        // permissions and grantResults are read in parallel by index. A zero-length result, which
        // the platform delivers when a request is interrupted, dispatches nothing.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                UnityDelegate.nativeDispatchEvent("AndroidPermissionGranted", permissions[i]);
            } else {
                // Example: a denial at now = 1,000 stores 1,000 + 17,280,000 = 17,281,000 under
                // the permission string, and only then is the denied event sent.
                AndroidHelper.writeLong(permissions[i],now + PERMISSION_TIMEOUT);
                UnityDelegate.nativeDispatchEvent("AndroidPermissionDenied", permissions[i]);
            }
        }
    }

    public void requestPermission(List<String> list){
        AndroidHelper.requestPermission(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK together with the install-permission request code sends
        // InstallAppPermission, with an empty payload. Other codes and cancelled results get only
        // the superclass handling.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AndroidHelper.INSTALL_PERMISS_CODE) {
                UnityDelegate.Log("安装应用："+requestCode);
                UnityDelegate.nativeDispatchEvent("InstallAppPermission", "");
            }
        }
    }

}
