/*
 * Runs a two-step exchange with a server for login, device and RTSP requests. A WsuAuth request
 * sent with DEFAULT_NONCE returns a nonce, and that nonce is then used for a second business
 * request. Each public send*ToWsu method logs, then calls the matching send*ToServer, which calls
 * a private auth* method. The auth* method blocks on a one-count CountDownLatch until the first
 * reply arrives, and the result maps to the nonce on status "200" or to CONNTION_EXCEPTION
 * otherwise. The second request's outcome reaches a Cordova CallbackContext or an Android Handler
 * through listener callbacks, separately from the returned string. No mutable state is shared,
 * because each call builds its own latch, AuthInfo and request objects.
 */
package org.videolan.vlc.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tordevia.vlc.model.AuthInfo;
import com.tordevia.vlc.model.ResultModel;
import com.tordevia.vlc.model.UserInfo;
import com.tordevia.vlc.util.FusionField;

import org.apache.cordova.CallbackContext;
import org.apache.http.Header;
import org.videolan.serverinterface.IDataHttpListener;
import org.videolan.serverinterface.SendBusnDevToWsu;
import org.videolan.serverinterface.SendBusnLoginToWsu;
import org.videolan.serverinterface.SendBusnRTSPToWsu;
import org.videolan.serverinterface.WsuAuth;

import java.util.concurrent.CountDownLatch;

/**
 * Holds only constants and static methods, so calls need no instance and are kept apart only by
 * their per-call latch and AuthInfo.
 */
public class WsuTwoUtil {
	
	private static final String TAG = "WsuUtil";

	//本地获取nonce异常
	public static final String CONNTION_EXCEPTION = "1006";

	/* 默认随机数 */
	public static final String DEFAULT_NONCE = "4a568c428a037e2f849526a7dc65ef25";

	/*
	 * 消息内容分隔符
	 */
	public final static String INFO_SPLITE = "/5";

	/**
	 * Http请求,登录认证时WSU 返回数据
	 */
	public static final String REQUEST_HEADER_AUTHORIZATION_KEY_RESP_401 = "WWW-Authenticate";

	/**
	 * 发送登录消息到wsu
	 * @param loginUserInfo   用户登录所需的信息
	 * @param sendMsgStr    发送的信息内容
	 * @return 获取到的nonce，失败时为CONNTION_EXCEPTION
	 */
	public static String sendMsgToWsuLogin(UserInfo loginUserInfo, String sendMsgStr) throws Exception
	{
		// Unlike the three later public wrappers, this one folds both an empty result and the
		// "1006" code into CONNTION_EXCEPTION, so callers only need to compare against that
		// constant. Exceptions from the exchange, including InterruptedException from the latch
		// wait, are logged and rethrown.
		Log.i(TAG, "Enter ServiceUtil.sendMsgToWsu()");
		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append("Params: loginUserInfo=[").append(loginUserInfo).append("]");
		msgBuf.append(" sendMsgStr=[").append(sendMsgStr).append("]");
		Log.d(TAG, msgBuf.toString());
		//设置返回信息为null
		String returnXml = null;
		try
		{
			Log.i(TAG, "send the request message:[" + sendMsgStr +"]");
			// Blocks the calling thread until the first request reports data, an error or no
			// network.
			returnXml = sendLoginToServer(sendMsgStr, loginUserInfo);
			//判断返回信息是否为空
			if (isNull(returnXml) || CONNTION_EXCEPTION.equals(returnXml))
			{
				Log.e(TAG, "sendMsgToWsu:oper with wsu fail,"
						+ "the send message is:[" + returnXml
						+ "],but the response xml is null");
				returnXml = CONNTION_EXCEPTION;
			}
			else
			{
				Log.i(TAG, "sendMsgToWsu:oper with wsu success,"
						+ sendMsgStr + "the response xml is [" + returnXml
						+ "]");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Occur an Exception when send http message to wsu", e);
			//将异常重新抛出
			throw e;
		}
		finally
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Return: responseInfo=[").append(returnXml).append("]");
			Log.d(TAG, sb.toString());
			Log.i(TAG, "Exit ServiceUtil.sendMsgToWsu()");
		}
		return returnXml;
	}
	
	/**
	 * Maps the AuthInfo to a string: its nonce when the status is "200", and CONNTION_EXCEPTION
	 * otherwise. When the first request fails, the status is never set, so the result is "1006".
	 * With status "200" the nonce is passed through as received, so a null nonce returns null. The
	 * catch only rethrows.
	 */
	public static String sendLoginToServer(String sendMsgXml, UserInfo loginUserInfo) throws Exception {
		
		try {
			AuthInfo authInfo = authLoginToWsu(sendMsgXml, loginUserInfo);
			String returnXml;
			if("200".equals(authInfo.getStatusCode())) {
				returnXml = authInfo.getNonce();
			}else {
				returnXml = CONNTION_EXCEPTION;
			}
			return returnXml;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Uses the same mapping as sendLoginToServer. When the first request fails, the caller gets
	 * "1006", and callbackContext has already received an error from the listener, so both paths
	 * report the failure.
	 */
	public static String sendDevToServer(final String sendMsgXml, final UserInfo authUserInfo, final CallbackContext callbackContext) throws Exception {
		
		try {
			AuthInfo authInfo = authDevToWsu(sendMsgXml, authUserInfo, callbackContext);
			String returnXml;
			if("200".equals(authInfo.getStatusCode())) {
				returnXml = authInfo.getNonce();
			}else {
				returnXml = CONNTION_EXCEPTION;
			}
			return returnXml;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Uses the same mapping as sendLoginToServer. A failed first request returns "1006" after
	 * REQUEST_ERROR has been posted to handler.
	 */
	public static String sendRtspToServer(final String sendMsgXml, final UserInfo authUserInfo, final Handler handler) throws Exception {
		
		try {
			AuthInfo authInfo = authRtspToWsu(sendMsgXml, authUserInfo, handler);
			String returnXml;
			if("200".equals(authInfo.getStatusCode())) {
				returnXml = authInfo.getNonce();
			}else {
				returnXml = CONNTION_EXCEPTION;
			}
			return returnXml;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Sends the first request with DEFAULT_NONCE and waits for its reply. Every callback except
	 * onReceiveHeaders counts the latch down, so await returns after data, an error or no network.
	 * Interrupting the waiting thread throws InterruptedException.
	 */
	private static AuthInfo authLoginToWsu(final String sendMsgXml, final UserInfo authUserInfo) throws InterruptedException {
		
		final AuthInfo authInfo = new AuthInfo();
		final CountDownLatch replied = new CountDownLatch(1);
		WsuAuth wsuAuth = new WsuAuth(authUserInfo, sendMsgXml, DEFAULT_NONCE);
		wsuAuth.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int errorNo, String errorInfo) {
				replied.countDown();
			}
			
			@Override
			public void onReceiveData(Object mData) {
				// Only the nonce is copied, and the status "200" is set here, so the reply
				// object's own status is never read.
				AuthInfo authInfoTmp = (AuthInfo) mData;
				authInfo.setNonce(authInfoTmp.getNonce());
				authInfo.setStatusCode("200");
				// The second request starts only from onReceiveData, after the first reply
				// arrives. Errors and a missing network start nothing.
				busnLoginToWsu(sendMsgXml, authUserInfo, authInfoTmp.getNonce());
				replied.countDown();
			}
			
			@Override
			public void onNetNotConnected(int errorNo, String errorInfo) {
				replied.countDown();
			}
		});
		
		// Waits for the first reply: the AuthInfo returned holds its nonce with status "200", or
		// stays empty when that request failed.
		replied.await();
		return authInfo;
	}
	
	/**
	 * Follows the same flow as authLoginToWsu. The difference is that a failed first request also
	 * reports through callbackContext.error, with one message for a server error and another for
	 * no network.
	 */
	private static AuthInfo authDevToWsu(final String sendMsgXml, final UserInfo authUserInfo, 
			final CallbackContext callbackContext) throws InterruptedException {
		
		final AuthInfo authInfo = new AuthInfo();
		final CountDownLatch replied = new CountDownLatch(1);
		WsuAuth wsuAuth = new WsuAuth(authUserInfo, sendMsgXml, DEFAULT_NONCE);
		wsuAuth.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int errorNo, String errorInfo) {
				callbackContext.error("获取设备失败！");
				replied.countDown();
			}
			
			@Override
			public void onReceiveData(Object mData) {
				AuthInfo authInfoTmp = (AuthInfo) mData;
				authInfo.setNonce(authInfoTmp.getNonce());
				authInfo.setStatusCode("200");
				// The device data from this second request goes only to callbackContext, never
				// into the returned AuthInfo.
				busnDevToWsu(sendMsgXml, authUserInfo, authInfoTmp.getNonce(), callbackContext);
				replied.countDown();
			}
			
			@Override
			public void onNetNotConnected(int errorNo, String errorInfo) {
				callbackContext.error("获取设备失败，网络异常！");
				replied.countDown();
			}
		});
	
		replied.await();
		return authInfo;
	}
	
	/**
	 * Follows the same flow as authLoginToWsu. The difference is that a failed first request posts
	 * FusionField.MsgWhat.REQUEST_ERROR to handler.
	 */
	private static AuthInfo authRtspToWsu(final String sendMsgXml, final UserInfo authUserInfo, 
			final Handler handler) throws InterruptedException {
		
		final AuthInfo authInfo = new AuthInfo();
		final CountDownLatch replied = new CountDownLatch(1);
		WsuAuth wsuAuth = new WsuAuth(authUserInfo, sendMsgXml, DEFAULT_NONCE);
		wsuAuth.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int errorNo, String errorInfo) {
				handler.sendEmptyMessage(FusionField.MsgWhat.REQUEST_ERROR);
				replied.countDown();
			}
			
			@Override
			public void onReceiveData(Object mData) {
				AuthInfo authInfoTmp = (AuthInfo) mData;
				authInfo.setNonce(authInfoTmp.getNonce());
				authInfo.setStatusCode("200");
				// The RTSP URL from this second request reaches handler as a message, separately
				// from the nonce returned here.
				busnRtspToWsu(sendMsgXml, authUserInfo, authInfoTmp.getNonce(), handler);
				replied.countDown();
			}
			
			@Override
			public void onNetNotConnected(int errorNo, String errorInfo) {
				handler.sendEmptyMessage(FusionField.MsgWhat.REQUEST_ERROR);
				replied.countDown();
			}
		});
		
		replied.await();
		return authInfo;
	}
	
	/**
	 * Only a null or blank result stays null here. "1006" is not blank, so it is returned as is.
	 * For example, a failed first request makes sendLoginToServer give "1006", and rspXml becomes
	 * "1006". Callers must check for that code themselves.
	 */
	public static String sendLoginToWsu(UserInfo loginUserInfo, String sendMsgStr) throws Exception
	{
		Log.i(TAG, "Enter ServiceUtil.sendMsgToWsu()");
		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append("Params: loginUserInfo=[").append(loginUserInfo).append("]");
		msgBuf.append(" sendMsgStr=[").append(sendMsgStr).append("]");
		Log.d(TAG, msgBuf.toString());
		//设置返回信息为null
		String rspXml = null;
		try
		{
			Log.i(TAG, "send the request message:[" + sendMsgStr +"]");
			// Holds the nonce from the first step, not the reply to the login business request.
			String returnXml = sendLoginToServer(sendMsgStr, loginUserInfo);
			//判断返回信息是否为空
			if (isNull(returnXml))
			{
				Log.e(TAG, "sendMsgToWsu:oper with wsu fail,"
						+ "the send message is:[" + returnXml
						+ "],but the response xml is null");
			}
			else
			{
				Log.i(TAG, "sendMsgToWsu:oper with wsu success,"
						+ sendMsgStr + "the response xml is [" + returnXml
						+ "]");
				rspXml = returnXml;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Occur an Exception when send http message to wsu", e);
			//将异常重新抛出
			throw e;
		}
		finally
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Return: rspXml=[").append(rspXml + "] ");
			Log.d(TAG, sb.toString());
			Log.i(TAG, "Exit ServiceUtil.sendMsgToWsu()");
		}
		return rspXml;
	}
	
	/**
	 * Behaves like sendLoginToWsu, returning the first step's nonce or "1006". The device data
	 * itself arrives later through callbackContext.success or error.
	 */
	public static String sendDevToWsu(final UserInfo loginUserInfo, final String sendMsgStr,
			final CallbackContext callbackContext) throws Exception
	{
		Log.i(TAG, "Enter ServiceUtil.sendMsgToWsu()");
		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append("Params: loginUserInfo=[").append(loginUserInfo).append("]");
		msgBuf.append(" sendMsgStr=[").append(sendMsgStr).append("]");
		Log.d(TAG, msgBuf.toString());
		//设置返回信息为null
		String rspXml = null;
		try
		{
			Log.i(TAG, "send the request message:[" + sendMsgStr +"]");
			// callbackContext can be called by both steps. An error from the first step still
			// makes this return "1006" rather than throw.
			String returnXml = sendDevToServer(sendMsgStr, loginUserInfo, callbackContext);
			//判断返回信息是否为空
			if (isNull(returnXml))
			{
				Log.e(TAG, "sendMsgToWsu:oper with wsu fail,"
						+ "the send message is:[" + returnXml
						+ "],but the response xml is null");
			}
			else
			{
				Log.i(TAG, "sendMsgToWsu:oper with wsu success,"
						+ sendMsgStr + "the response xml is [" + returnXml
						+ "]");
				rspXml = returnXml;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Occur an Exception when send http message to wsu", e);
			//将异常重新抛出
			throw e;
		}
		finally
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Return: rspXml=[").append(rspXml + "] ");
			Log.d(TAG, sb.toString());
			Log.i(TAG, "Exit ServiceUtil.sendMsgToWsu()");
		}
		return rspXml;
	}
	
	/**
	 * Behaves like sendLoginToWsu, returning the nonce or "1006". The RTSP URL comes later as a
	 * Handler message.
	 */
	public static String sendRtspToWsu(UserInfo loginUserInfo, String sendMsgStr,
			Handler handler) throws Exception
	{
		Log.i(TAG, "Enter ServiceUtil.sendMsgToWsu()");
		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append("Params: loginUserInfo=[").append(loginUserInfo).append("]");
		msgBuf.append(" sendMsgStr=[").append(sendMsgStr).append("]");
		Log.d(TAG, msgBuf.toString());
		//设置返回信息为null
		String rspXml = null;
		try
		{
			Log.i(TAG, "send the request message:[" + sendMsgStr +"]");
			String returnXml = sendRtspToServer(sendMsgStr, loginUserInfo, handler);
			//判断返回信息是否为空
			if (isNull(returnXml))
			{
				Log.e(TAG, "sendMsgToWsu:oper with wsu fail,"
						+ "the send message is:[" + returnXml
						+ "],but the response xml is null");
			}
			else
			{
				Log.i(TAG, "sendMsgToWsu:oper with wsu success,"
						+ sendMsgStr + "the response xml is [" + returnXml
						+ "]");
				rspXml = returnXml;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Occur an Exception when send http message to wsu", e);
			//将异常重新抛出
			throw e;
		}
		finally
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Return: rspXml=[").append(rspXml + "] ");
			Log.d(TAG, sb.toString());
			Log.i(TAG, "Exit ServiceUtil.sendMsgToWsu()");
		}
		return rspXml;
	}
	
	/**
	 * Every callback here is empty, so the reply to the login business request, and any failure of
	 * it, is dropped.
	 */
	private static void busnLoginToWsu(final String sendMsgXml, final UserInfo authUserInfo, String nonce) {
		
		SendBusnLoginToWsu sendBusnLoginToWsu = new SendBusnLoginToWsu(authUserInfo, sendMsgXml, nonce);
		sendBusnLoginToWsu.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int errorNo, String errorInfo) {
				
			}
			
			@Override
			public void onReceiveData(Object mData) {
				
			}
			
			@Override
			public void onNetNotConnected(int errorNo, String errorInfo) {
				
			}
		});
	}
	
	/**
	 * Reports to callbackContext on every outcome of the device request. Data with result code "0"
	 * passes the response string to success, and the other outcomes call error.
	 */
	private static void busnDevToWsu(final String sendMsgXml, final UserInfo authUserInfo, 
			String nonce, final CallbackContext callbackContext) {
		
		SendBusnDevToWsu sendBusnDevToWsu = new SendBusnDevToWsu(authUserInfo, sendMsgXml, nonce);
		sendBusnDevToWsu.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int errorNo, String errorInfo) {
				callbackContext.error("获取设备失败！");
			}
			
			@Override
			public void onReceiveData(Object mData) {
				// mData is expected to be a ResultModel here, unlike the first step, where it is
				// an AuthInfo.
				ResultModel result = (ResultModel) mData;
				// Only result code "0" calls success; any other code is an error.
				if("0".equals(result.getResultCode())) {
					callbackContext.success(result.getResponseStr());
				} else {
					callbackContext.error("获取设备失败！");
				}
			}
			
			@Override
			public void onNetNotConnected(int errorNo, String errorInfo) {
				callbackContext.error("获取设备失败，网络异常！");
			}
		});
	}
	
	/**
	 * Posts the outcome of the RTSP request to handler. On success the URL goes in a message, and
	 * an error or no network posts REQUEST_ERROR.
	 */
	private static void busnRtspToWsu(final String sendMsgXml, final UserInfo authUserInfo, 
			String nonce, final Handler handler) {
		
		SendBusnRTSPToWsu sendBusnRTSPToWsu = new SendBusnRTSPToWsu(authUserInfo, sendMsgXml, nonce);
		sendBusnRTSPToWsu.sendJsonRequest(new IDataHttpListener() {
			
			@Override
			public void onReceiveHeaders(Header[] headers) {
				
			}
			
			@Override
			public void onReceiveError(int errorNo, String errorInfo) {
				handler.sendEmptyMessage(FusionField.MsgWhat.REQUEST_ERROR);
			}
			
			@Override
			public void onReceiveData(Object mData) {
				// The listener's data for this request is the URL string itself.
				String rtspUrl = (String) mData;
				Message msg = new Message();
				// Receivers must match this literal what value to read the URL from msg.obj, while
				// failures arrive as FusionField.MsgWhat.REQUEST_ERROR.
				msg.what = 65543;
				msg.obj = rtspUrl;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onNetNotConnected(int errorNo, String errorInfo) {
				handler.sendEmptyMessage(FusionField.MsgWhat.REQUEST_ERROR);
			}
		});
	}
	
	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 *            被判断的字符串
	 * @return true表示为空，false表示不为空
	 */
	public static boolean isNull(String str)
	{
		// trim drops leading and trailing characters up to the space code, so whitespace-only
		// strings count as empty. For example, "  " gives true and "1006" gives false.
		return str == null || str.trim().length() == 0;
	}
	
}
