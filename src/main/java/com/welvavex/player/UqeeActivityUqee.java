/*
 * Right after the base activity's creation and splash setup, asks for four fixed permissions
 * through requestPermission. Their results come back to the inherited onRequestPermissionsResult.
 */
package com.welvavex.player;

import android.os.Bundle;

import java.util.ArrayList;

public class UqeeActivityUqee extends UqeeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPermissions();
    }

    public void initPermissions(){
        ArrayList<String> list = new ArrayList<>();
        list.add("android.permission.MODIFY_AUDIO_SETTINGS");
        list.add("android.permission.INTERNET");
        list.add("android.permission.ACCESS_NETWORK_STATE");
        list.add("android.permission.ACCESS_WIFI_STATE");
        requestPermission(list);
    }
}
