/*
 * Receives callbacks from the WeChat OpenSDK: onCreate hands the launching intent to the api
 * object held by LqgameSdkWrapper, which then calls onReq or onResp on this activity. Login
 * responses become events for the Unity object LPSDKObject carrying either the auth code or a
 * failure reason, and the activity finishes after every response.
 */
package com.zenmevan.wolongyin2.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welvavex.LqgameSdkWrapper;
import com.welvavex.UnityDelegate;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is
     *                           null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LqgameSdkWrapper's api must already exist here; this call is what triggers onReq or
        // onResp.
        LqgameSdkWrapper.getInstance().api.handleIntent(getIntent(), this);
    }

    /**
     * Incoming requests are ignored and, unlike responses, do not finish the activity.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only login (SendAuth) responses raise events; any other response type just closes the
        // activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp)resp;
            switch (authResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // On success only the temporary code is forwarded; each failure case sends a
                    // fixed text instead.
                    UnityDelegate.nativeDispatchEvent("LPSDKObject", "OnWXAuthCode", authResp.code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    UnityDelegate.nativeDispatchEvent("LPSDKObject", "OnWXAuthFailed", "User canceled");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    UnityDelegate.nativeDispatchEvent("LPSDKObject", "OnWXAuthFailed", "Auth denied");
                    break;
                default:
                    // Every other error code, such as a failed send or an unsupported request,
                    // maps to "Unknown error".
                    UnityDelegate.nativeDispatchEvent("LPSDKObject", "OnWXAuthFailed", "Unknown error");
                    break;
            }
        }
        // Runs for every response, so the activity never stays open after one.
        finish();
    }

}
