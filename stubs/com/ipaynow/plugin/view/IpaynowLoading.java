// Plain stand-in for the ipaynow payment plugin's loading indicator (billing, not rebuilt here):
// it logs what it would show.
package com.ipaynow.plugin.view;

import android.content.Context;
import android.util.Log;

public class IpaynowLoading {
    private String message = "";

    public IpaynowLoading(Context context) {
    }

    public void setLoadingMsg(String message) {
        this.message = message;
    }

    public void show() {
        Log.i("IpaynowLoading", message);
    }
}
