// Plain stand-in for the conversion SDK's config (an ad service, not rebuilt here).
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;

public class BDConvertConfig {
    private BDConvertLifecycleCallback callback;

    public void setLifecycleCallback(BDConvertLifecycleCallback callback) {
        this.callback = callback;
    }

    public BDConvertLifecycleCallback getLifecycleCallback() {
        return callback;
    }
}
