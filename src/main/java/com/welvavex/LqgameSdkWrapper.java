package com.welvavex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LqgameSdkWrapper implements ReceivePayResult {

    public IWXAPI api;
    /**
     * The same ID is passed to createWXAPI and to registerApp in regToWx.
     */
    public static final String APP_ID = "wx88888888";
    static Application mApp;
    private static boolean sInited = false;
    private static boolean sRegister = false;
    public static boolean logicCall = false;
    public static boolean isEventTracking = false;
    private static IpaynowPlugin ipaynowPlugin;
    private static IpaynowLoading ipaynowLoading;
    private static UqeeActivityIg mActivity;
    /**
     * JSON with an int productId, an int amount, and string itemName and payType; TrackEvent_Pay
     * needs all four keys.
     */
    public static String payStr = "";
    public static boolean isLogined = false;
    private static boolean isWaitLogin = false;
    public static int trySDKInitTime = 3;
    public static String token;
    public static int loginType;
    public static String testUser;  //是否测试用户
    public static String userid;    //用户id
    private static LqgameSdkWrapper instance;
    /**
     * getMessage builds its own map instead of using this one.
     */
    private static HashMap<String, String> reqParams = new HashMap<>();

    /**
     * Creates the instance lazily on first call and returns it afterward.
     */
    public static LqgameSdkWrapper getInstance() {
        if (instance == null) {
            instance = new LqgameSdkWrapper();
        }
        return instance;
    }

    /**
     * Pay, GetPhoneNum, showLowMemery and startWeChatLogin read mActivity, so this must run first.
     * Each call resets the init flags, turns on event tracking and sets the retry count back to 3.
     */
    public void Init(Application app, UqeeActivityIg activity) {
        mApp = app;
        mActivity = activity;
        Log.d("LqgameSdkWrapper", "Init activity");
        sInited = false;
        sRegister = false;
        isEventTracking = true;
        trySDKInitTime = 3;
        ipaynowPlugin = IpaynowPlugin.getInstance().init(activity);
        ipaynowLoading = ipaynowPlugin.getDefaultLoading();
        regToWx();
    }

    /**
     * Returns at once if sInited is true; otherwise it only clears the two login flags.
     */
    public void InitSDK() {
        if(sInited) return;
        isLogined = false;
        isWaitLogin = false;
    }

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(mApp, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Parses payStr on the main thread when the posted task runs, so it reads whatever payStr
     * holds at that moment. Bad JSON or a missing key is logged and no purchase is reported. When
     * the parse works, the report uses type "gift", quantity 1 and currency "¥".
     */
    public void TrackEvent_Pay() {
        Log.d("FCM--UqeeActivityIg-->", " TrackEvent_Pay string1: " + payStr);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("FCM--UqeeActivityIg-->", " TrackEvent_Pay string2: " + payStr);
                try {
                    JSONObject jsonObject = new JSONObject(payStr);
                    String productId = String.valueOf(jsonObject.getInt("productId"));
                    String itemName = jsonObject.getString("itemName");
                    int amount = jsonObject.getInt("amount");
                    String payType = jsonObject.getString("payType");
                    ConvertReportHelper.onEventPurchase("gift", itemName, productId, 1,
                            payType, "¥", true, amount);
                } catch (Exception e) {
                    Log.d("FCM--UqeeActivityIg-->", " TrackEvent_Pay jsonstrError: " + payStr);
                }
            }
        });
    }

    /**
     * "login" and "register" are reported at once. "recharge" only stores its JSON for
     * TrackEvent_Pay. Any other name is parsed as JSON and reported as "game_addiction", and a
     * parse failure is ignored.
     */
    public static void TrackEvent_BD(String eventName, String jsonstr) {
        switch (eventName) {
            case "login":
                ConvertReportHelper.INSTANCE.onLoginEvent(jsonstr, true);
                break;
            case "register":
                ConvertReportHelper.onEventRegister(jsonstr,true);
                break;
            case "recharge":
                payStr = jsonstr;
                break;
            default:
                try {
                    JSONObject object = new JSONObject(jsonstr);
                    ConvertReportHelper.onEventV3("game_addiction", object);
                } catch (JSONException e) {
                }

                break;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private static void showAlertDialog() {
    }

    /**
     * Touching outside the dialog doesn't close it; the confirm button ends the whole process.
     */
    public void showLowMemery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  //先得到构造器
        builder.setTitle(""); //设置标题
        builder.setMessage("您已进行长时间的游戏，退出重启已获得更好的游戏体验"); //设置内容
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() { //设置确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        //参数都设置完成了，创建并显示出来
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public static void logicCallback() {
    }

    private void setOnRewardClickListener() {
    }

    /**
     * ipaynowPlugin is set only by Init, so calling this before Init throws a
     * NullPointerException.
     */
    public void onDestroy() {
        ipaynowPlugin.onActivityDestroy();
    }

    public void InitStep(int step_ok) {
    }
    public void InitError(int errcode) {
    }
    private void retrySDKInit() {
    }

    public void onResume() {
    }

    public void onStart() {
    }


    public static void Logout() {
    }

    public static void SwitchUser() {
    }


    /**
     * Works only on API 22 and up, and on 23 and up also needs READ_PHONE_STATE. It reads the
     * first active subscription and sends its number as Unity event "getPhoneNum". In every other
     * case, including an empty number, it returns without sending anything.
     */
    public static void GetPhoneNum() {

        if (Build.VERSION.SDK_INT >= 22) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) mActivity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

            if (Build.VERSION.SDK_INT >= 23) {
                if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfos == null || subscriptionInfos.isEmpty()) {
                return;
            }
            SubscriptionInfo subscriptionInfo = subscriptionInfos.get(0);
            String number = subscriptionInfo.getNumber();
            if (!TextUtils.isEmpty(number)) {
                UnityDelegate.nativeDispatchEvent("LPSDKObject", "getPhoneNum", number);
            }
        }

    }

    public static void recordUserBehavior(String userBehavior) {
        JSONObject ubResult = new JSONObject();
        try {
            // Stores the current time in whole seconds since the epoch, cast to int.
            ubResult.put("executionTime", (int) (System.currentTimeMillis()/1000));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void RecordUserBehavior(String eventStr, String jsonStr) {
    }

    /**
     * Splits ext on "&" and each piece on its first "=" only, then skips empty pieces and pieces
     * with no "=". If a key repeats, the last value wins. Keys are sorted and joined again with
     * "&". Example: "b=2&a=1=x&c" yields "a=1=x&b=2". serverId and sku don't appear in the result.
     */
    public static String getMessage(String serverId,String sku,String ext) {
        String params[] = ext.split("&");
        HashMap<String, String> paramMap = new HashMap<>();
        for (String param : params) {
            if (!param.isEmpty()) {
                String keyValue[] = param.split("=", 2);
                if (keyValue.length == 2) {
                    paramMap.put(keyValue[0], keyValue[1]);
                }
            }
        }

        List<String> keys = new ArrayList<>(paramMap.keySet());
        Collections.sort(keys);
        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = paramMap.get(key);
            if (i == keys.size() - 1) {
                resultBuilder.append(key).append("=").append(value);
            } else {
                resultBuilder.append(key).append("=").append(value).append("&");
            }
        }
        return resultBuilder.toString();
    }

    private void showLoading() {
        ipaynowLoading.setLoadingMsg("正在生成订单");
        ipaynowLoading.show();
    }

    /**
     * Logs and returns if Init hasn't run. Otherwise it inits the plugin again with the current
     * activity, builds the message on the calling thread and runs pay on the main thread with the
     * activity as result receiver.
     */
    public static void Pay(String serverId,String sku,String ext) {
        if(mActivity == null){
            Log.e("lqgamesdk","mActivity is null");
            return;
        }
        if(ipaynowPlugin == null){
            Log.e("lqgamesdk","ipaynowPlugin is null");
            return;
        }
        ipaynowPlugin = IpaynowPlugin.getInstance().init(mActivity);
        String sendmsg = getMessage(serverId, sku, ext);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ipaynowPlugin.setCallResultReceiver(mActivity).pay(sendmsg);
            }});
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;
        StringBuilder stringBuilder = new StringBuilder();
        if (respCode.equals("00")) {
            TrackEvent_Pay();
            UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPaySuccess", "" );
        } else if (respCode.equals("02")) {
            UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPayCancel", "" );
        } else if (respCode.equals("01")) {
            stringBuilder.append("交易状态:失败").append("\n")
                    .append("错误码:")
                    .append(errorCode)
                    .append("原因:" + respMsg);
            UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPayError", stringBuilder.toString() );
        } else if (respCode.equals("03")) {
            stringBuilder.append("交易状态:未知").append("\n")
                    .append("原因:" + respMsg);
            UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPayError", stringBuilder.toString() );
        } else {
            stringBuilder.append("交易状态:未知").append("\n")
                    .append("原因:" + respMsg);
            UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPayError", stringBuilder.toString() );
        }
    }

    @Override
    public void onPluginError(Throwable throwable) {}


    public static void CheckWord(String str) {
    }

    public static void SearchByKeywords(String keywordStr) {
    }

    public static void SetUser(String roleid,String serverid) {
    }

    public static void ShowLogin(int loginType) {
    }

    public static void JumpToPersonalInfo() {
    }

    public static void ShowPrivacyPage() {
    }

    public static void ShowAgreementPage() {
    }

    public static void ShowService() {
    }

    public static void ShowQuestionnaire() {
    }

    public static void InAppEvaluation() {
    }

    public static void ReceiveRewards() {
    }

    /**
     * api is set by regToWx during Init. The request asks for scope snsapi_userinfo and carries a
     * state made of the current time in milliseconds plus "_wechat_login"; the login result
     * doesn't come back through this method.
     */
    public static void startWeChatLogin() {
        if(getInstance().api == null)
        {
            Toast.makeText(mActivity, "微信API未初始化", Toast.LENGTH_LONG).show();
            return;
        }
        // 判断是否安装微信
        if (!LqgameSdkWrapper.getInstance().api.isWXAppInstalled()) {
            Toast.makeText(mActivity, "微信未安装", Toast.LENGTH_LONG).show();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = System.currentTimeMillis() + "_wechat_login";
        LqgameSdkWrapper.getInstance().api.sendReq(req);
    }

    public static void startAliGetLogin() {

    }
}
