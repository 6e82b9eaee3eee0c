/*
 * Cordova plugin whose single action, "startCheck", runs FingerPrintUtil.callFingerPrint and turns
 * each listener event into a JSON object {"result": code}. The codes are 1 for success, 0 for
 * error, 2 for no support, 3 for an insecure device, 4 for no enrolled fingerprints, 5 for
 * started, 6 for a failed match and 7 for help. Codes 1, 0 and 2 are sent with
 * callbackContext.success, which ends the JS callback. The others go through sendMessage with
 * keepCallback set, so later results still arrive. The callback context and the jsonMSG object are
 * fields shared between execute and the listener.
 */
package org.apache.cordova.fingerprint;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerPrintPlugin extends CordovaPlugin {

	private static final String TAG = "FingerPrintPlugin";
	private static final String ACTION_STARTCHECK = "startCheck";// 启动指纹识别
	
	private Context context;
	private CallbackContext callbackContext; // cordova回调
	private AlertDialog alertDialog;
	private JSONObject jsonMSG;

	/**
	 * keepCallback is true so the same JS callback can receive more results. It uses whatever
	 * callbackContext the latest execute call stored.
	 */
	private void sendMessage(boolean success, JSONObject jsonMSG) {
		PluginResult pluginResult;
		if (success) {
			pluginResult = new PluginResult(PluginResult.Status.OK, jsonMSG);
		} else {
			pluginResult = new PluginResult(PluginResult.Status.ERROR, jsonMSG);
		}
		pluginResult.setKeepCallback(true);

		callbackContext.sendPluginResult(pluginResult);
	}

	/**
	 * 从js调用java层
	 * 
	 * 
	 * @param action
	 *            动作名称
	 * @param data
	 *            参数
	 * @param callbackContext
	 *            回调
	 * @throws JSONException
	 */
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		// The listener reads this field when it fires, so a newer execute call redirects results
		// from an earlier scan to the newer callback.
		this.callbackContext = callbackContext;
		boolean ret = false;

		if (null == context)
			context = cordova.getActivity();

		// Terminal results set jsonMSG to null. It is recreated here because the support,
		// insecurity and enroll handlers write into the existing object instead of making a new
		// one.
		if (jsonMSG == null)
			jsonMSG = new JSONObject();

		// Returns true even if startFingerPrint throws; that exception is only printed.
		if (ACTION_STARTCHECK.equals(action)) {
			ret = true;
			try {
				startFingerPrint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Any other action gets a fresh object with an "error" key, an error callback and a
			// false return.
			jsonMSG = new JSONObject();
			jsonMSG.putOpt("error", "插件调用失败");
			ret = false;
			callbackContext.error(jsonMSG);
		}

		return ret;
	}
	
	/**
	 * 开始指纹识别
	 * @throws Exception 
	 */
	private void startFingerPrint() throws Exception{
		FingerPrintUtil.callFingerPrint(context, new FingerPrintUtil.OnCallBackListener() {
			private String msg;
			
			@Override
			public void onSupportFailed() {
				Log.d(TAG, "当前设备不支持指纹验证");
				// Code 2 is reported as success and closes the callback, even though no scan
				// happens.
				msg = "2";
				try {
					jsonMSG.putOpt("result", msg);
					callbackContext.success(jsonMSG);
					// Nulled so the next execute call starts from an empty object.
					jsonMSG = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onInsecurity() {
				Log.d(TAG, "当前设备未处于安全保护中");
				// Code 3 is sent as ERROR with keepCallback still on, although FingerPrintUtil
				// returns without scanning.
				msg = "3";
				try {
					jsonMSG.putOpt("result", msg);
					sendMessage(false,jsonMSG);
					jsonMSG = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onEnrollFailed() {
				Log.d(TAG, "请到设置中设置指纹");
				msg = "4";
				try {
					jsonMSG.putOpt("result", msg);
					sendMessage(false,jsonMSG);
					jsonMSG = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAuthenticationStart() {
				Log.d(TAG, "成功开启指纹识别");
				msg = "5";
				try {
					// A new object is made so keys left by an earlier call are dropped. It is not
					// nulled afterwards because scan results follow.
					jsonMSG = new JSONObject();
					jsonMSG.putOpt("result", msg);
					sendMessage(true,jsonMSG);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAuthenticationSucceeded(
					FingerprintManager.AuthenticationResult result) {
				// Stops the scan before the result is reported.
				FingerPrintUtil.cancel();
				Log.d(TAG, "验证成功");
				msg = "1";
				try {
					jsonMSG = new JSONObject();
					jsonMSG.putOpt("result", msg);
					callbackContext.success(jsonMSG);
					jsonMSG = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				Log.d(TAG, helpString.toString());
				// Code 7 keeps the callback open; the scan goes on.
				msg = "7";
				try {
					jsonMSG = new JSONObject();
					jsonMSG.putOpt("result", msg);
					sendMessage(false,jsonMSG);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAuthenticationFailed() {
				Log.d(TAG, "验证失败,请重新验证");
				// Code 6 keeps the callback open, and the scan keeps running so the user can try
				// again.
				msg = "6";
				try {
					jsonMSG = new JSONObject();
					jsonMSG.putOpt("result", msg);
					sendMessage(false,jsonMSG);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				// Stops the scan, then reports code 0 through success rather than error, which
				// closes the callback.
				FingerPrintUtil.cancel();
				Log.d(TAG, "指纹识别失败");
				msg = "0";
				try {
					jsonMSG = new JSONObject();
					jsonMSG.putOpt("result", msg);
					callbackContext.success(jsonMSG);
					jsonMSG = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
