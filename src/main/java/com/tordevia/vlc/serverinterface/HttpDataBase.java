/*
 * Base class for digest-authenticated requests to the WSU endpoint. sendJsonRequest builds an
 * HttpConnectionTask with this object as its listener, fills it with headers from setHeader and
 * the body from the subclass's initBody, and queues it on the HttpConnectionManager instance.
 * Subclasses supply the user, nonce, body and a transferDataStr parser. The connection callbacks
 * decode replies through that parser and forward results or errors to the IDataHttpListener stored
 * by the latest send on this object.
 */
package com.tordevia.vlc.serverinterface;

import android.os.Handler;
import android.util.Log;

import com.tordevia.vlc.https.HttpConnectionManager;
import com.tordevia.vlc.https.HttpConnectionTask;
import com.tordevia.vlc.https.IHttpListener;
import com.tordevia.vlc.model.UserInfo;
import com.tordevia.vlc.util.DASASEEncryptUtil;
import com.tordevia.vlc.util.DigestUtil;
import com.tordevia.vlc.util.FusionField;
import com.tordevia.vlc.util.Util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

public abstract class HttpDataBase implements IHttpListener {
	private final String LOG_TAG = "HttpJsonBase";
	/**
	 * Stays null until a send passes the network check; after that it holds the latest queued
	 * task.
	 */
	HttpConnectionTask task = null;
	protected IDataHttpListener mJsonHttpListener;
	private boolean isIM = false;

	/**
	 * 获取http请求任务
	 */
	public HttpConnectionTask getTask() {
		return task;
	}

	/**
	 * 发送请求
	 * 
	 * @param jsonHttpListener
	 *            请求监听
	 */
	public void sendJsonRequest(IDataHttpListener jsonHttpListener) {
		// Stored before the network check because the callbacks below call the listener without a
		// null check.
		mJsonHttpListener = jsonHttpListener;

		// Offline, a non-null listener is told NET_NOT_CONNECTED and nothing is queued; with a
		// null listener the request is still built and queued.
		if (!Util.isNetWorkOK(FusionField.mAppContext) && jsonHttpListener != null) {
			mJsonHttpListener.onNetNotConnected(
					FusionField.MsgWhat.NET_NOT_CONNECTED,
					"网络连接异常，请检查网络并稍后重试。");
			return;
		} else {
			task = new HttpConnectionTask(this);
		}

		// Headers are built at send time, so the Date header and the digest use the subclass's
		// current user and nonce.
		HashMap<String, String> dlHttpHead = setHeader();
		String body = initBody();
		task.setAcceptCharset("utf-8");
		task.addDLHttpHead(dlHttpHead);
		try {
			Log.d(LOG_TAG, "request body = " + body);
			// A null body sends no entity; getBytes without an argument encodes with the platform
			// default charset.
			if (body != null) {
				task.setRequestEntity(body.getBytes());
			}
			HttpConnectionManager.getInstance().addRequestTask(task);
		} catch (Exception e) {
			// A failure while queuing is only logged, and the listener is not told.
			Log.e(LOG_TAG, "send JsonRequest error");
		}
	}

	/**
	 * 初始化请求报文
	 */
	protected abstract String initBody();

	/**
	 * 请求成功,返回成功数据
	 */
	@Override
	public void onConnSuccess(Handler handler, byte[] body, String charset) {
		Object responseData = null;
		try {
			// Decodes with the charset the connection reports and lets the subclass turn the text
			// into its result; an unknown charset is logged and the listener is not called.
			String bodyDataStr = new String(body, charset);
			responseData = transferDataStr(bodyDataStr);
			mJsonHttpListener.onReceiveData(responseData);
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "receive error while handling response data ");
		}
	}

	/**
	 * 401响应,同样解析并返回数据
	 */
	@Override
	public void onConn401Success(Handler handler, String nonce) {
		Object responseData = null;
		try {
			// The 401 nonce goes through the same subclass parser as a normal body (WsuAuth, for
			// example, wraps it in an AuthInfo); any exception is logged and swallowed.
			responseData = transferDataStr(nonce);
			mJsonHttpListener.onReceiveData(responseData);
		} catch (Exception e) {
			Log.e(LOG_TAG, "receive error while handling response data ");
		}
	}

	/**
	 * Turns decoded text into the object passed to onReceiveData, for both a 200 body and a 401
	 * nonce.
	 */
	protected abstract Object transferDataStr(String bodyDataStr);

	/**
	 * 请求错误,则返回失败错误编号和错误码
	 */
	@Override
	public void onConnError(Handler handler, int erroCode, String erroMsg) {
		mJsonHttpListener.onReceiveError(erroCode, erroMsg);
	}

	/**
	 * 请求重定向
	 */
	@Override
	public void onRedirect(Handler handler, String uri) {
		Log.e(LOG_TAG, "json request is redirect");
	}

	/**
	 * 获取到请求头
	 */
	@Override
	public void onReceiveHeaders(Handler handler, Header[] headers) {
		mJsonHttpListener.onReceiveHeaders(headers);
	}

	private static final String AUTHORIZATION_QOP_VALUE = "auth";

	private static final String DEFAULT_OPAQUE = "5ccc069c403ebaf9f0171e9517f40e41";

	/**
	 * The client nonce and nonce count are fixed, so the digest changes only with the nonce, user,
	 * password or uri.
	 */
	private static final String DEFAULT_CNONCE = "00000001";

	private static String DEFAULT_NC = "00000001";

	private static final String REQUEST_HEADER_AUTHORIZATION_KEY = "Authorization";

	private static final String REQUEST_HEADER_HOST_KEY = "Host";

	private static final String REQUEST_HEADER_USER_AGENT_KEY = "User-Agent";

	private static final String REQUEST_HEADER_DATE_KEY = "Date";

	private static final String REQUEST_HEADER_CONNECTION_KEY = "Connection";

	private static final String REQUEST_HEADER_CONTENT_TYPE_KEY = "Content-Type";

	/**
	 * Can be overridden with the wsu.url system property; it serves both as the digest uri and as
	 * the source of the Host header.
	 */
	public static final String WSU_URL = System.getProperty("wsu.url", "http://203.0.113.10:8340/nvswsu/httpAction");

	/**
	 * 摘要认证
	 */
	public HashMap<String, String> setHeader() {
		// Needs a non-null user from the subclass; the stored password goes through
		// DASASEEncryptUtil.decrypt before it is hashed.
		UserInfo authUserInfo = getUserInfo();
		String nonce = getNonce();

		HashMap<String, String> headMap = new HashMap<String, String>();
		// For example, login name user1 with domain dom gives username user1@dom and realm dom.
		String username = authUserInfo.getLoginName() + "@"
				+ authUserInfo.getLoginDomain();

		String realm = authUserInfo.getLoginDomain();
		String password = DASASEEncryptUtil.decrypt(authUserInfo.getPassword());
		String response = DigestUtil.generateResponse(username, realm, nonce,
				WSU_URL, AUTHORIZATION_QOP_VALUE, DEFAULT_NC, DEFAULT_CNONCE,
				password, null);
		// Values are joined by commas without quotes, in the order username, realm, nonce, uri,
		// response, cnonce, opaque, qop, nc.
		StringBuffer authorization = new StringBuffer();
		authorization.append("Digest ");
		authorization.append("username=").append(username).append(",");
		authorization.append("realm=").append(realm).append(",");
		authorization.append("nonce=").append(nonce).append(",");
		authorization.append("uri=").append(WSU_URL).append(",");
		authorization.append("response=").append(response).append(",");
		authorization.append("cnonce=").append(DEFAULT_CNONCE).append(",");
		authorization.append("opaque=").append(DEFAULT_OPAQUE).append(",");
		authorization.append("qop=").append(AUTHORIZATION_QOP_VALUE)
				.append(",");
		authorization.append("nc=").append(DEFAULT_NC);

		String requestHeaderAuthorizationValue = authorization.toString();

		headMap.put(REQUEST_HEADER_AUTHORIZATION_KEY,
				requestHeaderAuthorizationValue);
		// The fixed headers go into the same map after Authorization.
		setRequestHeaderValue(headMap);
		return headMap;
	}

	private void setRequestHeaderValue(HashMap<String, String> headMap) {
		String requestHeaderHostValue;
		String requestHeaderUserAgentValue;
		String requestHeaderDateValue;
		String requestHeaderConnectionValue;
		String requestHeaderContentTypeValue;

		String[] providerInfo = WSU_URL.split("/");
		requestHeaderHostValue = providerInfo[2];
		requestHeaderUserAgentValue = "Huawei SGW/V100R002C20";

		// A new formatter is made on each call and pinned to the US locale and GMT, so day and
		// month names stay English whatever the device settings; the pattern has no zone field, so
		// " GMT" is appended.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"EEE,dd MMM yyyy HH:mm:ss", Locale.US);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		requestHeaderDateValue = simpleDateFormat.format(new Date()) + " GMT";
		requestHeaderConnectionValue = "close";
		requestHeaderContentTypeValue = "text/html;charset=utf-8";

		headMap.put(REQUEST_HEADER_HOST_KEY, requestHeaderHostValue);
		headMap.put(REQUEST_HEADER_USER_AGENT_KEY, requestHeaderUserAgentValue);
		headMap.put(REQUEST_HEADER_DATE_KEY, requestHeaderDateValue);
		headMap.put(REQUEST_HEADER_CONNECTION_KEY, requestHeaderConnectionValue);
		headMap.put(REQUEST_HEADER_CONTENT_TYPE_KEY,
				requestHeaderContentTypeValue);

	}

	/**
	 * Both are supplied per request by subclasses and are read only in setHeader.
	 */
	protected abstract UserInfo getUserInfo();
	protected abstract String getNonce();

}
