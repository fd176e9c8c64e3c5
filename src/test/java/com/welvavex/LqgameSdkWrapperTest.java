/*
 * Drives LqgameSdkWrapper's payment, event-report, login, phone-number and low-memory calls in a
 * Robolectric activity and checks what reaches Unity. Payment and conversion reports are checked
 * through the log lines tagged IpaynowPlugin and ConvertReportHelper, read back with
 * GameHost.logs. Much of the work is posted to the main thread, so idle() runs it before anything
 * is checked.
 */
package com.welvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.telephony.SubscriptionManager;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenmevan.wolongyin2.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowMemoryActivityManager.class)
public class LqgameSdkWrapperTest {
    /**
     * Recharge details as the game passes them; the paid-order test finds these fields again in
     * the purchase report.
     */
    private static final String RECHARGE = "{\"productId\":6,\"itemName\":\"60 gems\",\"amount\":6,\"payType\":\"wx\"}";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidOrderReachesUnityAsPayError() throws Exception {
        GameHost.startGame();
        // Pairs without '=' (the empty one and "bad") are dropped, and the rest reach the plugin
        // as appId=7&mhtOrderAmt=600&mhtOrderNo=9.
        LqgameSdkWrapper.Pay("s1", "sku", "mhtOrderNo=9&appId=7&&bad&mhtOrderAmt=600");
        idle();
        assertEquals(Arrays.asList("pay appId=7&mhtOrderAmt=600&mhtOrderNo=9"), GameHost.logs("IpaynowPlugin"));
        // With no answer set, the plugin fails with NO_SERVICE, which Unity gets as LPPayError
        // text carrying the code and reason.
        assertEquals(Arrays.asList("LPSDKObject LPPayError 交易状态:失败\n错误码:NO_SERVICE原因:no payment service is present"),
                GameHost.unityMessages());
    }

    @Test
    public void paidOrderReportsThePurchaseOfTheLastRecharge() throws Exception {
        GameHost.startGame();
        // Makes the plugin answer the next payment with result code 00, which counts as paid.
        IpaynowPlugin.answerForTest("00", null, "paid");
        // The recharge event stores RECHARGE, so the success report can use its item name, amounts
        // and pay type.
        LqgameSdkWrapper.TrackEvent_BD("recharge", RECHARGE);
        LqgameSdkWrapper.Pay("s1", "sku", "appId=7");
        idle();
        assertEquals(Arrays.asList("LPSDKObject LPPaySuccess "), GameHost.unityMessages());
        // Built from RECHARGE, the item name "60 gems", pay type wx and both 6s, plus count 1, the
        // ¥ sign and true.
        assertTrue(GameHost.logs("ConvertReportHelper").contains("purchase gift 60 gems 6 1 wx ¥ true 6"));
    }

    @Test
    public void payBeforeInitPaysNothing() throws Exception {
        // Only the static state is reset and no activity is started, so the wrapper is never set
        // up.
        GameHost.resetBridge();
        LqgameSdkWrapper.Pay("s1", "sku", "appId=7");
        idle();
        assertTrue(GameHost.logs("IpaynowPlugin").isEmpty());
    }

    @Test
    public void conversionEventsAreReportedByName() throws Exception {
        GameHost.startGame();
        // Reports logged during start-up are skipped, so only this test's six count.
        int startReports = GameHost.logs("ConvertReportHelper").size();
        LqgameSdkWrapper.TrackEvent_BD("login", "wechat");
        LqgameSdkWrapper.TrackEvent_BD("register", "phone");
        LqgameSdkWrapper.TrackEvent_BD("recharge", RECHARGE);
        LqgameSdkWrapper.TrackEvent_BD("level_up", "{\"level\":3}");
        LqgameSdkWrapper.TrackEvent_BD("level_up", "not json");

        List<String> reports = GameHost.logs("ConvertReportHelper");
        reports = reports.subList(startReports, reports.size());
        assertEquals(6, reports.size());
        assertEquals("login wechat true", reports.get(0));
        // Login also makes a send-success report with its own request ID, which takes index 1.
        assertTrue(reports.get(1).startsWith("bd_convert_event_send_success {\"event_name\":\"login\",\"request_id\":"));
        assertEquals("register phone true", reports.get(2));
        // A level-up with JSON is reported as game_addiction with the JSON unchanged.
        assertEquals("game_addiction {\"level\":3}", reports.get(4));
        // The recharge event keeps its raw JSON in payStr for the payment flow.
        assertEquals(RECHARGE, LqgameSdkWrapper.payStr);
    }

    @Test
    public void weChatLoginSendsTheAuthAnswerToUnity() throws Exception {
        GameHost.startGame();
        LqgameSdkWrapper.startWeChatLogin();
        // Without the auth app installed, the login only shows a toast saying so.
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // One response per outcome: success sends the auth code, cancel and denial send
        // OnWXAuthFailed with a reason.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = errCode;
            resp.code = "code-1";
            entry.onResp(resp);
        }
        assertEquals(Arrays.asList("LPSDKObject OnWXAuthCode code-1", "LPSDKObject OnWXAuthFailed User canceled",
                "LPSDKObject OnWXAuthFailed Auth denied"), GameHost.unityMessages());
        // The entry activity finishes itself after a response.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void phoneNumberOfTheFirstActiveSimNeedsPhoneState() throws Exception {
        UqeeActivityIg activity = GameHost.startGame().get();
        shadowOf(activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("13800000000").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setNumber("13900000000").buildSubscriptionInfo());
        // Without READ_PHONE_STATE nothing reaches Unity.
        LqgameSdkWrapper.GetPhoneNum();
        assertTrue(GameHost.unityMessages().isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LqgameSdkWrapper.GetPhoneNum();
        // With it, only the first active subscription's number is sent.
        assertEquals(Collections.singletonList("LPSDKObject getPhoneNum 13800000000"), GameHost.unityMessages());
    }

    @Test
    public void lowMemoryConfirmEndsTheProcess() throws Exception {
        GameHost.startGame();
        LqgameSdkWrapper.getInstance().showLowMemery();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Tapping outside doesn't close the dialog; its positive button kills the process.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
