/*
 * Main game activity. On creation it requests runtime permissions, initializes LqgameSdkWrapper,
 * logs launch intent extras and starts the BDConvert SDK. A lifecycle callback reports each
 * BDConvert outcome back as a named event through ConvertReportHelper. Start, resume and destroy
 * are also forwarded to the wrapper. Payment results arrive through onIpaynowTransResult and are
 * passed to the Unity object "LPSDKObject" as success or error messages.
 */
package com.welvavex;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.welvavex.player.UqeeActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UqeeActivityIg extends UqeeActivity implements ReceivePayResult {

	public static String TAG = "FCM--UqeeActivityIg-->";

	/**
	 * Builds the permission list and hands it to requestPermission; the grant result is only
	 * passed on to super in onRequestPermissionsResult.
	 */
	public void initPermissions()
	{
		ArrayList<String> list = new ArrayList<String>();
		list.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
		list.add(Manifest.permission.INTERNET);
		list.add(Manifest.permission.ACCESS_NETWORK_STATE);
		list.add(Manifest.permission.ACCESS_WIFI_STATE);
		list.add(Manifest.permission.READ_PHONE_STATE);

		requestPermission(list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//RUNTIME PERMISSION
		initPermissions();

		LqgameSdkWrapper.getInstance().Init(getApplication(), this);

		//android 推送
		initFcmPush();

		BDConvertConfig config = new BDConvertConfig();


		// Every handler builds a JSON object from the SDK arguments and reports it under a fixed
		// bd_convert_* event name.
		BDConvertLifecycleCallback callback = new BDConvertLifecycleCallback() {
			@Override
			public void onInitSuccess() {
				Log.d(TAG, "onInitSuccess");
				JSONObject data = new JSONObject();

				// log and report bd_convert_init_success
				sendHostLog("bd_convert_init_success", data);
			}

			@Override
			public void onInitFailure(int i, Throwable throwable) {
				Log.e(TAG, "onInitFailure: " + i, throwable);

				JSONObject initFailData = new JSONObject();
				try {
					initFailData.put("reason", i); // 错误码

					// error_msg defaults to an empty string when no throwable is given. If
					// getMessage() returns null, JSONObject.put removes the key, so the field is
					// absent.
					String error = "";
					if (throwable != null) {
						error = throwable.getMessage();
						initFailData.put("error_msg", error);
					} else {
						initFailData.put("error_msg", error);
					}
				} catch (JSONException e) {
					// JSONException is rethrown unchecked, so it escapes the SDK callback instead
					// of being reported.
					throw new RuntimeException(e);
				}

				// log and report bd_convert_init_failure
				sendHostLog("bd_convert_init_failure", initFailData);
			}

			@Override
			public void onEventSendSuccess(String event, String requestId) {
				// skip the report event itself to avoid reporting in a loop
				if ("bd_convert_event_send_success".equals(event)) return;

				Log.d(TAG, "onEventSendSuccess: " + event + "-" + requestId);
				JSONObject eventSendSuccessData = new JSONObject();
				try {
					eventSendSuccessData.put("event_name", event);
					eventSendSuccessData.put("request_id", requestId);

					// log and report bd_convert_event_send_success
					sendHostLog("bd_convert_event_send_success", eventSendSuccessData);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onEventSendFailure(String event, int i, String requestId, Throwable throwable) {
				// skip the report event itself to avoid reporting in a loop
				if ("bd_convert_event_send_failure".equals(event)) return;

				Log.e(TAG, "onEventSendFailure: " + event + "-" + i + " " + requestId, throwable);

				JSONObject eventSendFailData = new JSONObject();
				try {
					eventSendFailData.put("event_name", event);
					eventSendFailData.put("reason", i); // 错误码

					String error = "";
					if (throwable != null) {
						error = throwable.getMessage();
						eventSendFailData.put("error_msg", error);
					} else {
						eventSendFailData.put("error_msg", error);
					}
					eventSendFailData.put("request_id", requestId);

					// log and report bd_convert_event_send_failure
					sendHostLog("bd_convert_event_send_failure", eventSendFailData);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onOtherError(int i, Throwable throwable) {
				Log.e(TAG, "onOtherError: " + i, throwable);

				JSONObject otherMsgData = new JSONObject();
				try {
					otherMsgData.put("reason", i); // 错误码

					String error = "";
					if (throwable != null) {
						error = throwable.getMessage();
						otherMsgData.put("error_msg", error);
					} else {
						otherMsgData.put("error_msg", error);
					}

					// log and report bd_convert_other_error
					sendHostLog("bd_convert_other_error", otherMsgData);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		};

		// The callback is attached before init so that init's own success or failure is reported.
		config.setLifecycleCallback(callback);

		BDConvert.INSTANCE.init(this, config, this);

	}

	/**
	 * Every lifecycle report goes through here to ConvertReportHelper.onEventV3.
	 */
	private void sendHostLog(String event, JSONObject eventData) {
		ConvertReportHelper.onEventV3(event, eventData);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LqgameSdkWrapper.getInstance().onStart();
	}

	/**
	 * These overrides only call super.
	 */
	protected void onRestart()
	{
		super.onRestart();
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
		LqgameSdkWrapper.getInstance().onResume();
	}

	protected void onStop()
	{
		super.onStop();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		LqgameSdkWrapper.getInstance().onDestroy();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}


	/**
	 * Both base-class hooks are implemented with empty bodies.
	 */
	@Override
	public void onUnityPlayerUnloaded()
	{

	}

	@Override
	public void onPluginError(Throwable throwable)
	{

	}
	/************************初始化androidPush*******************************************************/
	private void initFcmPush() {

		// Each launch extra is only logged at error level; nothing else reads them here.
		if (getIntent().getExtras() != null) {

			for (String key : getIntent().getExtras().keySet()) {

				Object value = getIntent().getExtras().get(key);

				Log.e(TAG, "Key: " + key + " Value: " + value);


			}

		}

		// askNotificationPermission has an empty body, so no notification prompt is made.
		askNotificationPermission();
	}

	private void askNotificationPermission() {
	}

	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		// Results are matched on respCode. "00" records the payment and sends LPPaySuccess with
		// empty data. "02" sends a cancel message. "01" sends failure text with errorCode and
		// respMsg. Any other code, including "03", sends "unknown" text with respMsg.
		final String respCode = responseParams.respCode;
		String errorCode = responseParams.errorCode;
		String respMsg = responseParams.respMsg;

		StringBuilder str = new StringBuilder();
		if (respCode.equals("00")) {
			LqgameSdkWrapper.getInstance().TrackEvent_Pay();
			UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPaySuccess", "");
		} else if (respCode.equals("02")) {
			str.append("交易状态:" + "取消");
			UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPayError", str.toString());
		} else if (respCode.equals("01")) {
			// errorCode and the "原因:" label are joined with no separator.
			str.append("交易状态:" + "失败").append("\n").append("错误码:").append(errorCode)
					.append("原因:" + respMsg);
			UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPayError", str.toString());
		} else if (respCode.equals("03")) {
			str.append("交易状态:" + "未知").append("\n").append("原因:"+respMsg);
			UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPayError", str.toString());
		}else {
			str.append("交易状态:" + "未知").append("\n").append("原因:"+respMsg);
			UnityDelegate.nativeDispatchEvent("LPSDKObject", "LPPayError", str.toString());
		}


	}
}
