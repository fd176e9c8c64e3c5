// Plain stand-in for the conversion SDK, an ad service that is not rebuilt here: init keeps the
// config's lifecycle callback and answers it with onInitSuccess.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    private BDConvertLifecycleCallback callback;

    public void init(Context context, BDConvertConfig config, Activity activity) {
        Log.i("BDConvert", "init");
        callback = config.getLifecycleCallback();
        if (callback != null) {
            callback.onInitSuccess();
        }
    }

    /** The callback that init kept; null before init. */
    public BDConvertLifecycleCallback getLifecycleCallback() {
        return callback;
    }
}
