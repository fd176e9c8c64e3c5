// Plain stand-in for the ipaynow payment plugin, a billing service that is not rebuilt here.
// It takes the order and answers unpaid, as no payment service is present; only a test's own
// call to answerForTest sets another answer.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final String TAG = "IpaynowPlugin";
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static String[] answer = {"01", "NO_SERVICE", "no payment service is present"};
    private ReceivePayResult receiver;
    private IpaynowLoading loading;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /** For tests only: the respCode, errorCode and respMsg that later payments get. */
    public static void answerForTest(String respCode, String errorCode, String respMsg) {
        answer = new String[]{respCode, errorCode, respMsg};
    }

    public IpaynowPlugin init(Context context) {
        loading = new IpaynowLoading(context);
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return loading;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String order) {
        Log.i(TAG, "pay " + order);
        ResponseParams result = new ResponseParams();
        result.respCode = answer[0];
        result.errorCode = answer[1];
        result.respMsg = answer[2];
        receiver.onIpaynowTransResult(result);
    }

    public void onActivityDestroy() {
        Log.i(TAG, "onActivityDestroy");
        receiver = null;
        loading = null;
    }
}
