/*
 * Sends login, device and RTSP requests in two steps. First an auth request goes out through
 * WsuAuth with a fixed starting nonce. Once that returns data, a business request follows that
 * carries the nonce from the reply. The public entry points log and delegate to sendXToServer,
 * which blocks on authXToWsu until one auth callback releases a latch, then maps the result to the
 * nonce or CONNTION_EXCEPTION. The business step's outcome reaches callers only asynchronously:
 * the device flow reports through a Cordova CallbackContext, the RTSP flow through an Android
 * Handler, and the login flow drops it.
 */
package com.tordevia.vlc.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tordevia.vlc.model.AuthInfo;
import com.tordevia.vlc.model.ResultModel;
import com.tordevia.vlc.model.UserInfo;
import com.tordevia.vlc.serverinterface.IDataHttpListener;
import com.tordevia.vlc.serverinterface.SendBusnDevToWsu;
import com.tordevia.vlc.serverinterface.SendBusnLoginToWsu;
import com.tordevia.vlc.serverinterface.SendBusnRTSPToWsu;
import com.tordevia.vlc.serverinterface.WsuAuth;

import org.apache.cordova.CallbackContext;
import org.apache.http.Header;

import java.util.concurrent.CountDownLatch;

public class WsuUtil {
	private static final String TAG = "WsuUtil";
	
	//客户端自定义的连接异常状态码
	public static final String CONNTION_EXCEPTION = "1006";
	
	public static final String INFO_SPLITE = "/5";
	
	/**
	 * Nonce passed to every WsuAuth request before any server nonce is known; the business step
	 * uses the nonce from the auth reply instead.
	 */
	public static final String DEFAULT_NONCE = "4a568c428a037e2f849526a7dc65ef25";
	
	//认证中401响应时头域的key值
	public static final String REQUEST_HEADER_AUTHORIZATION_KEY_RESP_401 = "WWW-Authenticate";
	
	/**
	 * Runs the login flow and returns the nonce from the auth reply, or CONNTION_EXCEPTION when
	 * the reply is blank or the auth failed, so unlike sendLoginToWsu it never returns null.
	 * Exceptions, such as an interrupt while waiting for the reply, are logged and rethrown, and
	 * the finally block logs the return value in both cases.
	 */
	public static String sendMsgToWsuLogin(UserInfo authUserInfo, String sendMsgStr) throws Exception {
		Log.i(TAG, "Enter ServiceUtil.sendMsgToWsu()");

		String responseInfo = null;

		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append("Params: loginUserInfo=[").append(authUserInfo).append(
				"]");
		msgBuf.append(" sendMsgStr=[").append(sendMsgStr).append("]");
		Log.d(TAG, msgBuf.toString());

		try {
			Log.i(TAG, "send the request message:[" + sendMsgStr + "]");
			
			responseInfo = sendLoginToServer(sendMsgStr, authUserInfo);
			
			// 判断获取到的响应信息是否为空
			if (isNull(responseInfo) || WsuUtil.CONNTION_EXCEPTION.equals(responseInfo)) {
				// Both a blank reply and the failure code end up here and are normalized to
				// CONNTION_EXCEPTION; e.g. a failed auth gives "1006", which isNull alone would
				// let through.
				Log.e(TAG,"sendMsgToWsu:oper with wsu fail,the send message is:[" + responseInfo
						+ "],but the response xml is null");
				responseInfo = WsuUtil.CONNTION_EXCEPTION;
			} else {
				Log.i(TAG, "sendMsgToWsu:oper with wsu success,"
						+ sendMsgStr + "the response xml is [" + responseInfo
						+ "]");
			}
		} catch (Exception e) {
			Log.e(TAG, "Occur an Exception when send http message to wsu", e);
			throw e;
		} finally {
			StringBuffer sb = new StringBuffer();
			sb.append("Return: responseInfo=[").append(responseInfo).append(
					"]");
			Log.d(TAG, sb.toString());
			Log.i(TAG, "Exit ServiceUtil.sendMsgToWsu()");
		}

		return responseInfo;
	}
	
	/**
	 * Blocks until the login auth step finishes. A status of "200", set only when auth data
	 * arrived, returns that reply's nonce; any other outcome returns CONNTION_EXCEPTION. The
	 * business request may still be in flight when this returns.
	 */
	public static String sendLoginToServer(String sendMsgXml, UserInfo authUserInfo) throws Exception {
		try {
			//登陆操作
			AuthInfo authInfo = authLoginToWsu(sendMsgXml, authUserInfo);
			String result;
			if ("200".equals(authInfo.getStatusCode())) {
				result = authInfo.getNonce();
			}
			else{
				result = WsuUtil.CONNTION_EXCEPTION;
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}
	

	
	/**
	 * Same mapping as sendLoginToServer for the device flow. On auth failure the CallbackContext
	 * has already received an error from the auth callback; on success its final answer comes
	 * later from busnDevToWsu.
	 */
	public static String sendDevToServer(String sendMsgXml, UserInfo authUserInfo,final CallbackContext callbackContext) throws Exception {
		try {
			AuthInfo authInfo = authDevToWsu(sendMsgXml, authUserInfo,callbackContext);
			String result;
			if ("200".equals(authInfo.getStatusCode())) {
				result = authInfo.getNonce();
			}
			else{
				result = WsuUtil.CONNTION_EXCEPTION;
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Same mapping for the RTSP flow: the handler receives REQUEST_ERROR on auth failure, and the
	 * stream address arrives later as a message from busnRtspToWsu.
	 */
	public static String sendRtspToServer(String sendMsgXml, UserInfo authUserInfo,final Handler handler) throws Exception {
		try {
			AuthInfo authInfo = authRtspToWsu(sendMsgXml, authUserInfo,handler);
			String result;
			if ("200".equals(authInfo.getStatusCode())) {
				result = authInfo.getNonce();
			}
			else{
				result = WsuUtil.CONNTION_EXCEPTION;
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Waits for the auth reply: the returned AuthInfo holds its nonce with status "200", or stays
	 * empty when the request failed. The business step runs only after data arrives.
	 */
	private static AuthInfo authLoginToWsu(final String sendMsgXml,final UserInfo authUserInfo) throws InterruptedException {
        final AuthInfo authInfo = new AuthInfo();
        // Set to one count, so whichever of the error, data or no-network callbacks fires first
        // releases await; onReceiveHeaders does not count down, so headers alone leave the caller
        // blocked.
        final CountDownLatch replied = new CountDownLatch(1);
        WsuAuth wsuAuth = new WsuAuth(authUserInfo,sendMsgXml, DEFAULT_NONCE);
		wsuAuth.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int code, String payload) {
				replied.countDown();
			}
			
			@Override
			public void onReceiveData(Object model) {
				AuthInfo authInfoTmp = (AuthInfo) model;
				authInfo.setNonce(authInfoTmp.getNonce());
				authInfo.setStatusCode("200");
				// The business request starts before countDown, so it is already under way when
				// the caller resumes; its listener ignores every outcome.
				busnLoginToWsu(sendMsgXml, authUserInfo, authInfoTmp.getNonce());
				replied.countDown();
			}

			@Override
			public void onNetNotConnected(int code, String payload) {
				replied.countDown();
			}
		});
		// Blocks the calling thread until a callback counts down; if a callback already ran inside
		// sendJsonRequest, await returns at once.
		replied.await();
		return authInfo;
	}
	
	/**
	 * Device variant of the auth wait. Besides releasing the latch, each failure callback sends an
	 * error to the CallbackContext. Data hands the nonce to busnDevToWsu, which owns the final
	 * success or error answer.
	 */
	private static AuthInfo authDevToWsu(final String sendMsgXml,final UserInfo authUserInfo, final CallbackContext callbackContext) throws InterruptedException {
        final AuthInfo authInfo = new AuthInfo();
        final CountDownLatch replied = new CountDownLatch(1);
        WsuAuth wsuAuth = new WsuAuth(authUserInfo,sendMsgXml, DEFAULT_NONCE);
		wsuAuth.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int code, String payload) {
				callbackContext.error("获取设备失败！");
				replied.countDown();
			}
			
			@Override
			public void onReceiveData(Object model) {
				AuthInfo authInfoTmp = (AuthInfo) model;
				authInfo.setNonce(authInfoTmp.getNonce());
				authInfo.setStatusCode("200");
				busnDevToWsu(sendMsgXml, authUserInfo, authInfoTmp.getNonce(),callbackContext);
				replied.countDown();
			}

			@Override
			public void onNetNotConnected(int code, String payload) {
				callbackContext.error("获取设备失败，网络异常！");
				replied.countDown();
			}
		});
		replied.await();
		return authInfo;
	}
	
	/**
	 * RTSP variant: both failure callbacks send REQUEST_ERROR to the handler, and data passes the
	 * nonce to busnRtspToWsu, whose message carries the stream URL.
	 */
	private static AuthInfo authRtspToWsu(final String sendMsgXml,final UserInfo authUserInfo, final Handler  handler) throws InterruptedException {
        final AuthInfo authInfo = new AuthInfo();
        final CountDownLatch replied = new CountDownLatch(1);
        WsuAuth wsuAuth = new WsuAuth(authUserInfo,sendMsgXml, DEFAULT_NONCE);
		wsuAuth.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int code, String payload) {
				handler.sendEmptyMessage(FusionField.MsgWhat.REQUEST_ERROR);
				replied.countDown();
			}
			
			@Override
			public void onReceiveData(Object model) {
				AuthInfo authInfoTmp = (AuthInfo) model;
				authInfo.setNonce(authInfoTmp.getNonce());
				authInfo.setStatusCode("200");
				busnRtspToWsu(sendMsgXml, authUserInfo, authInfoTmp.getNonce(), handler);
				replied.countDown();
			}

			@Override
			public void onNetNotConnected(int code, String payload) {
				handler.sendEmptyMessage(FusionField.MsgWhat.REQUEST_ERROR);
				replied.countDown();
			}
		});
		replied.await();
		return authInfo;
	}
	
	/**
	 * Login flow that returns null for a blank result but passes CONNTION_EXCEPTION through
	 * unchanged, since "1006" is not blank. So a failed auth returns "1006" here just as in
	 * sendMsgToWsuLogin, and only a blank reply differs: null here, "1006" there.
	 */
	public static String sendLoginToWsu(UserInfo authUserInfo, String sendMsgStr) throws Exception {
		Log.i(TAG, "Enter ServiceUtil.sendMsgToWsu()");

		String rspXml = null;

		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append("Params: loginUserInfo=[").append(authUserInfo).append(
				"]");
		msgBuf.append(" sendMsgStr=[").append(sendMsgStr).append("]");
		Log.d(TAG, msgBuf.toString());

		try {
			Log.i(TAG, "send the request message:[" + sendMsgStr + "]");
			
			String returnXml = sendLoginToServer(sendMsgStr, authUserInfo);
			
			// 判断获取到的响应信息是否为空
			if (isNull(returnXml)) {
				Log.e(TAG,"sendMsgToWsu:oper with wsu fail,the send message is:[" + returnXml
						+ "],but the response xml is null");
			} else {
				// rspXml stays null unless a non-blank result arrived, and that null is what the
				// finally block logs and the method returns.
				rspXml = returnXml;
				Log.i(TAG, "sendMsgToWsu:oper with wsu success,"
						+ sendMsgStr + "the response xml is [" + returnXml
						+ "]");
			}
		} catch (Exception e) {
			Log.e(TAG, "Occur an Exception when send http message to wsu", e);
			throw e;
		} finally {
			StringBuffer sb = new StringBuffer();
			sb.append("Return: rspXml=[").append(rspXml + "] ");
			Log.d(TAG, sb.toString());
			Log.i(TAG, "Exit ServiceUtil.sendMsgToWsu()");
		}

		return rspXml;
	}
	
	/**
	 * Device counterpart of sendLoginToWsu; its return only reports the auth outcome, while the
	 * device data itself reaches the Cordova caller through callbackContext.success in
	 * busnDevToWsu.
	 */
	public static String sendDevToWsu(UserInfo authUserInfo, String sendMsgStr,CallbackContext callbackContext) throws Exception {
		Log.i(TAG, "Enter ServiceUtil.sendMsgToWsu()");

		String rspXml = null;

		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append("Params: loginUserInfo=[").append(authUserInfo).append(
				"]");
		msgBuf.append(" sendMsgStr=[").append(sendMsgStr).append("]");
		Log.d(TAG, msgBuf.toString());

		try {
			Log.i(TAG, "send the request message:[" + sendMsgStr + "]");
			
			String returnXml = sendDevToServer(sendMsgStr, authUserInfo,callbackContext);
			
			// 判断获取到的响应信息是否为空
			if (isNull(returnXml)) {
				Log.e(TAG,"sendMsgToWsu:oper with wsu fail,the send message is:[" + returnXml
						+ "],but the response xml is null");
			} else {
				rspXml = returnXml;
				Log.i(TAG, "sendMsgToWsu:oper with wsu success,"
						+ sendMsgStr + "the response xml is [" + returnXml
						+ "]");
			}
		} catch (Exception e) {
			Log.e(TAG, "Occur an Exception when send http message to wsu", e);
			throw e;
		} finally {
			StringBuffer sb = new StringBuffer();
			sb.append("Return: rspXml=[").append(rspXml + "] ");
			Log.d(TAG, sb.toString());
			Log.i(TAG, "Exit ServiceUtil.sendMsgToWsu()");
		}

		return rspXml;
	}
	
	/**
	 * RTSP counterpart; a caller that needs the stream URL must read it from the handler message,
	 * since the returned string is the auth nonce or the failure code.
	 */
	public static String sendRtspToWsu(UserInfo authUserInfo, String sendMsgStr,Handler handler) throws Exception {
		Log.i(TAG, "Enter ServiceUtil.sendMsgToWsu()");

		String rspXml = null;

		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append("Params: loginUserInfo=[").append(authUserInfo).append(
				"]");
		msgBuf.append(" sendMsgStr=[").append(sendMsgStr).append("]");
		Log.d(TAG, msgBuf.toString());

		try {
			Log.i(TAG, "send the request message:[" + sendMsgStr + "]");
			
			String returnXml = sendRtspToServer(sendMsgStr, authUserInfo,handler);
			
			// 判断获取到的响应信息是否为空
			if (isNull(returnXml)) {
				Log.e(TAG,"sendMsgToWsu:oper with wsu fail,the send message is:[" + returnXml
						+ "],but the response xml is null");
			} else {
				rspXml = returnXml;
				Log.i(TAG, "sendMsgToWsu:oper with wsu success,"
						+ sendMsgStr + "the response xml is [" + returnXml
						+ "]");
			}
		} catch (Exception e) {
			Log.e(TAG, "Occur an Exception when send http message to wsu", e);
			throw e;
		} finally {
			StringBuffer sb = new StringBuffer();
			sb.append("Return: rspXml=[").append(rspXml + "] ");
			Log.d(TAG, sb.toString());
			Log.i(TAG, "Exit ServiceUtil.sendMsgToWsu()");
		}

		return rspXml;
	}
	
	//传输数据到wsu
    private static void busnLoginToWsu(final String sendMsgXml,final UserInfo authUserInfo, String nonce) {
        // Reuses the same message and user but swaps the fixed nonce for the server's; every
        // callback is empty, so login results are neither read nor reported.
        SendBusnLoginToWsu sendBusnLoginToWsu = new SendBusnLoginToWsu(authUserInfo,sendMsgXml, nonce);
        sendBusnLoginToWsu.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int code, String payload) {

			}
			
			@Override
			public void onReceiveData(Object model) {

			}

			@Override
			public void onNetNotConnected(int code, String payload) {
				
			}
		});
    }
    
  //传输数据到wsu
    private static void busnDevToWsu(final String sendMsgXml,final UserInfo authUserInfo, String nonce,final CallbackContext callbackContext ) {
        // Each business callback ends the device call with one success or error on the
        // CallbackContext, and the auth step does not wait for this request.
        SendBusnDevToWsu sendBusnDevToWsu = new SendBusnDevToWsu(authUserInfo,sendMsgXml, nonce);
        sendBusnDevToWsu.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int code, String payload) {
				callbackContext.error("获取设备失败！");
			}
			
			@Override
			public void onReceiveData(Object model) {
				// The cast assumes SendBusnDevToWsu delivers a ResultModel; any other type throws
				// ClassCastException inside this callback.
				ResultModel rm = (ResultModel)model;
				// Only result code "0" calls success; any other code is an error.
				if("0".equals(rm.getResultCode())){
					// For example, result code "0" sends getResponseStr() to success, while "1" or
					// a null code goes to the error branch.
					callbackContext.success(rm.getResponseStr());
				} else {
					callbackContext.error("获取设备失败！");
				}
			}

			@Override
			public void onNetNotConnected(int code, String payload) {
				callbackContext.error("获取设备失败，网络异常！");
			}
		});
    }
    
    //传输数据到wsu
    private static void busnRtspToWsu(final String sendMsgXml,final UserInfo authUserInfo, String nonce,final Handler handler ) {
        // Success posts a message with what 65543 and the URL string as obj, and both failure
        // paths post an empty REQUEST_ERROR.
        SendBusnRTSPToWsu sendBusnRTSPToWsu = new SendBusnRTSPToWsu(authUserInfo,sendMsgXml, nonce);
        sendBusnRTSPToWsu.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int code, String payload) {
				handler.sendEmptyMessage(FusionField.MsgWhat.REQUEST_ERROR);
			}
			
			@Override
			public void onReceiveData(Object model) {
				String rtspUrl = (String)model;
				Message msg = new Message();
				msg.what = 65543;
				msg.obj = rtspUrl;
				// The handler is first used only when a reply or failure arrives, so a null handler
				// fails then, not at call time.
				handler.sendMessage(msg);
			}

			@Override
			public void onNetNotConnected(int code, String payload) {
				handler.sendEmptyMessage(FusionField.MsgWhat.REQUEST_ERROR);
			}
		});
    }

	/**
	 * 判断字符串是否为空，由以下三种情况时都算空： 由空格组成的字符串;null;""
	 */
	public static boolean isNull(String str) {
		// The null check comes first so trim is never called on null; trim drops leading and
		// trailing spaces, tabs and newlines, so " \t " is blank while "1006" is not.
		if (null == str || str.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}



}
