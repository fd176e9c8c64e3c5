// Plain stand-in for the conversion SDK's event reports (an ad service, not rebuilt here): each
// report is written to the Android log and, after init, answered with onEventSendSuccess.
package com.bytedance.ads.convert.event;

import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;

import org.json.JSONObject;

import java.util.UUID;

public class ConvertReportHelper {
    public static final ConvertReportHelper INSTANCE = new ConvertReportHelper();

    public void onLoginEvent(String method, boolean success) {
        report("login", method + " " + success);
    }

    public static void onEventRegister(String method, boolean success) {
        report("register", method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int count,
                                       String channel, String currency, boolean success, int amount) {
        report("purchase", type + " " + name + " " + id + " " + count + " " + channel + " "
                + currency + " " + success + " " + amount);
    }

    public static void onEventV3(String event, JSONObject params) {
        report(event, String.valueOf(params));
    }

    private static void report(String event, String data) {
        Log.i("ConvertReportHelper", event + " " + data);
        BDConvertLifecycleCallback callback = BDConvert.INSTANCE.getLifecycleCallback();
        if (callback != null) {
            callback.onEventSendSuccess(event, UUID.randomUUID().toString());
        }
    }
}
