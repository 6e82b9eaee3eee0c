/*
 * Runs one HTTP exchange against the fixed WSU_URL as a thread-pool TaskObject and reports the
 * outcome through IHttpListener, passing the stored Handler to each callback. Callers first set
 * headers, a timeout and an optional body. runTask then builds the request (POST when a body is
 * set, GET otherwise) and a fresh client, executes the request and picks a callback from the
 * status code. Failures become HttpMsg codes, or -999999 for unexpected exceptions, and go to
 * onConnError. closeLinks clears the stream, buffer and client after each run, while the headers,
 * body and timeout stay set for later runs.
 */
package org.videolan.https;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tordevia.vlc.threadpool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnectionTask implements TaskObject {
	/**
	 * Read once when the class loads, from the wsu.url system property if it is set. Every request
	 * goes to this URL, and relative redirects are resolved against it.
	 */
	public static final String WSU_URL = System.getProperty("wsu.url", "http://203.0.113.10:8340/nvswsu/httpAction");

	private final String LOG_TAG = "HTTP_COMPONENT";
	/**
	 * Used for both the connect timeout and the socket read timeout whenever mTimeout is still 0.
	 */
	private final int TIME_OUT = 30000; // 超时时间
	/**
	 * Chunk size for each read of the response stream.
	 */
	private final int DATA_BUFFER_LEN = 1024;

	/**
	 * Created on first use; a later value for the same key replaces the earlier one, and HashMap
	 * gives no order in which headers are sent.
	 */
	private HashMap<String, String> mHeaderMaps = null;
	/**
	 * Passed unchanged to every listener callback; it stays null when the single-argument
	 * constructor is used.
	 */
	private Handler mHandler = null;
	private IHttpListener mHttpListener = null;
	/**
	 * A non-null value, even an empty array, makes initHttpPara send a POST carrying these bytes.
	 */
	private byte[] mHttpEntity = null;
	/**
	 * 0 means fall back to TIME_OUT.
	 */
	private int mTimeout = 0;

	private HttpUriRequest mHttpRequest;
	private HttpHost mProxy;
	private HttpClient mClient = null;
	private HttpResponse mResponse = null;
	// stream
	private InputStream mResIs = null;
	private ByteArrayOutputStream mResBos = null;
	
	private Context mContext;
	
	public HttpConnectionTask(Context context, Handler uiHandler, IHttpListener httpListener) {
		this.mContext = context;
		this.mHandler = uiHandler;
		this.mHttpListener = httpListener;
	}
	
	public HttpConnectionTask(Handler uiHandler, IHttpListener httpListener) {
		this.mHandler = uiHandler;
		this.mHttpListener = httpListener;
	}

	public HttpConnectionTask(IHttpListener httpListener) {
		this.mHttpListener = httpListener;
	}

	/**
	 * 设置http请求头
	 * 
	 * @param headerKey
	 * @param headerValue
	 */
	public void setRequestHeader(String headerKey, String headerValue) {

		// Lazy creation lets this method and addDLHttpHead share one map in either order.
		if (mHeaderMaps == null) {
			mHeaderMaps = new HashMap<String, String>();
		}

		mHeaderMaps.put(headerKey, headerValue);
	}

	public void addDLHttpHead(HashMap<String, String> dlHttpHead) {
		if (mHeaderMaps == null) {
			mHeaderMaps = new HashMap<String, String>();
		}
		// Entries already in the map with the same keys are overwritten by the incoming ones.
		mHeaderMaps.putAll(dlHttpHead);
	}

	/**
	 * 设置http请求头accept-encoding
	 * 
	 * @param acceptEncoding
	 */
	public void setAcceptEncoding(String acceptEncoding) {
		setRequestHeader("Accept-Encoding", acceptEncoding);
	}

	/**
	 * 设置http请求头accept-charset
	 * 
	 * @param acceptCharset
	 */
	public void setAcceptCharset(String acceptCharset) {
		setRequestHeader("Accept-Charset", acceptCharset);
	}

	/**
	 * 设置超时时间
	 * 
	 * @param timeout
	 *            时间,单位毫秒
	 */
	public void setTimeout(int timeout) {
		// Applies to both connect and read; for example 0 gives 30000 ms, and 5000 gives 5000 ms
		// for each.
		this.mTimeout = timeout;
	}

	public void setRequestEntity(byte[] body) {

		// Setting null switches the next run back to GET.
		this.mHttpEntity = body;
	}

	/**
	 * 初始化http请求参数、请求头、请求体及客户端
	 * 
	 * @throws HttpException
	 */
	private void initHttpPara() throws HttpException {

		// Parameters are rebuilt on each run, so changes to the timeout take effect on the next
		// runTask.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters,
				(mTimeout == 0 ? TIME_OUT : mTimeout));
		HttpConnectionParams
				.setConnectionTimeout(httpParameters,
						(mTimeout == 0 ? TIME_OUT : mTimeout));
		if (mProxy != null) {
			// 设置代理
			httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxy);
		}
		// 实例化请求的方法
		if (mHttpEntity != null) {
			// The method is chosen only by whether a body exists, and both methods use the same
			// URL.
			mHttpRequest = new HttpPost(WSU_URL);
		} else {
			mHttpRequest = new HttpGet(WSU_URL);
		}

		// 初始化请求头
		initHttpHeader();

		// 初始化请求体
		initHttpBody();

		// The client is built after the request, from the parameters holding the timeouts;
		// getNewHttpClient also adds HTTP/1.1 and UTF-8 to these parameters.
		mClient = getNewHttpClient(httpParameters);
	}

	/**
	 * 200 reads the body. 401, and 301, 302 and 303 with a challenge, report the nonce only. 307,
	 * and those redirects without one, report Location and end with InterruptedException. Any
	 * other code is ERROR_BAD_RESPONSE_CODE.
	 */
	private void executeHttpConn() throws HttpException, InterruptedException {

		// The three specific exceptions are subclasses of IOException, so they must be caught
		// before it. An unknown host and any other I/O failure both map to ERRO_REQUIRE.
		try {

			mResponse = mClient.execute(mHttpRequest);
			Log.d("TestTime", "execute(mHttpRequest): mUrl" + WSU_URL
					+ ", time : " + System.currentTimeMillis());
		} catch (ClientProtocolException e) {
			Log.w(LOG_TAG,
					"ClientProtocolException ERROR_BAD_PROTOCOL : "
							+ e.getMessage());
			throw new HttpException(HttpMsg.ERROR_BAD_PROTOCOL);
		} catch (UnknownHostException e) {
			Log.w(LOG_TAG, "UnknownHostException : " + WSU_URL
					+ " is unknown host");
			throw new HttpException(HttpMsg.ERRO_REQUIRE);
		} catch (SocketTimeoutException e) {
			Log.w(LOG_TAG, WSU_URL
					+ " -- ERROR_NETWORK : server response timed out");
			throw new HttpException(HttpMsg.ERROR_TIMEOUT);
		} catch (IOException e) {
			Log.w(LOG_TAG, WSU_URL + " -- IOException : " + e.getMessage());
			throw new HttpException(HttpMsg.ERRO_REQUIRE);
		}

		int responseCode = mResponse.getStatusLine().getStatusCode();

		// 回调响应头
		if (mHttpListener != null) {
			// Headers are delivered for every status, including error codes, before the switch
			// decides the outcome.
			mHttpListener
					.onReceiveHeaders(mHandler, mResponse.getAllHeaders());
		}
		Log.d(LOG_TAG, "[HttpConnectionTask] Response code is : " + responseCode);
		switch (responseCode) {

		case 200:
			Log.d(LOG_TAG, "[HttpConnectionTask] Response is 200 OK");
			break;

		case 401:
			// Returning here skips reading the body and sends no error callback.
			dispose401Response();
			return;
		case 301: // 301
		case 302: // 302
		case 303: // 303
			// with a challenge as 401, without one as 307
			if (mResponse.containsHeader("WWW-Authenticate")) {
				dispose401Response();
				return;
			}
		// Also reached by falling through from 301–303 when no challenge header exists. A missing
		// Location gives null, so onRedirect is skipped, but the exception below is still thrown.
		case 307:
			String location = getHeaderField("Location");
			try {
				location = composeAbsolutePath(new URL(WSU_URL), location);
			} catch (MalformedURLException e) {
				// Only reachable when WSU_URL itself, for example one supplied through the system
				// property, cannot be parsed.
				Log.w(LOG_TAG, "ERROR_BAD_PARA : url is not malformed ");
				throw new HttpException(HttpMsg.ERROR_BAD_PARA);
			}
			if (mHttpListener != null && location != null) {
				mHttpListener.onRedirect(mHandler, location);
			}
			Log.w(LOG_TAG, "InterruptedException : response is a redirect");
			// runTask's generic handler catches this, so after onRedirect the listener also
			// receives onConnError with code -999999 and this message.
			throw new InterruptedException("response is a redirect");

		default: // error
			Log.w(LOG_TAG, WSU_URL
					+ ": ERROR_BAD_RESPONSE_CODE : response code is not ok : "
					+ responseCode);
			// The HttpException carries code 2 and its fixed message.
			throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE_CODE);
		}
		// 未抛出异常的响应均读取响应体
		dispose200Response();
	}

	/**
	 * 初始化http头域信息
	 */
	private void initHttpHeader() {

		if (mHttpRequest != null) {
			boolean isSettedCharset = false;
			// 设置请求头
			if (mHeaderMaps != null) {
				Set<String> set = mHeaderMaps.keySet();
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					String headerKey = iterator.next();
					// The match is case-sensitive, so only the exact key Accept-Charset stops the
					// UTF-8 default below.
					if ("Accept-Charset".equals(headerKey)) {
						isSettedCharset = true;
					}

					Log.d(LOG_TAG, "[HttpConnectionTask] set header ["
							+ headerKey + ":" + mHeaderMaps.get(headerKey)
							+ "] ");
					// setHeader replaces any header of the same name already on the request.
					mHttpRequest.setHeader(headerKey,
							mHeaderMaps.get(headerKey));
				}
			}
			// 将已经设置的字符集跳过
			if (!isSettedCharset) {
				// 默认设置为UTF-8编码
				mHttpRequest.setHeader("Accept-Charset", "UTF-8");
			}
		}
	}

	/**
	 * 如果是post请求,则初始化请求体数据;get请求则不初始化;
	 */
	private void initHttpBody() {
		// mHttpEntity is non-null here, because initHttpPara creates an HttpPost only in that
		// case.
		if (mHttpRequest instanceof HttpPost) {
			ByteArrayEntity byteEntity = new ByteArrayEntity(mHttpEntity);
			((HttpPost) mHttpRequest).setEntity(byteEntity);
		}
	}

	private void errorCallBack(int errorCode, String errorMsg) {
		if (mHttpListener != null) {
			mHttpListener.onConnError(mHandler, errorCode, errorMsg);
		}
	}

	/**
	 * 获取头域字段
	 * 
	 * @param key
	 * @return
	 */
	private String getHeaderField(String key) {
		// Returns the first value when the header appears more than once, and null when it is
		// absent.
		String value = null;
		if (mResponse.containsHeader(key)) {
			Header[] head = mResponse.getHeaders(key);
			if (head.length > 0) {
				value = head[0].getValue();
			}
		}
		return value;
	}

	/**
	 * 组成完整的URL
	 * 
	 * @param oldUrl
	 *            原来的url
	 * @param newUrl
	 *            需要替换的newUrl地址，若为绝对地址则直接返回
	 * @return 返回URL ,newUrl为空时返回null
	 */
	private String composeAbsolutePath(URL oldUrl, String newUrl) {
		// 为服务器返回空,不做处理
		if (newUrl == null) {
			return null;
		}
		// 返回newUrl为绝对地址,则不做处理
		if (newUrl.startsWith("http://") || newUrl.startsWith("https://")) {
			// Absolute URLs pass through unchanged, so a redirect may point to another host.
			return newUrl;
		}

		if (!newUrl.startsWith("/")) {
			// Example: a/b becomes /a/b.
			newUrl = "/" + newUrl; // 进行追加
		}
		// 返回newUrl为相对地址，与原链接合并
		if (oldUrl != null) {

			String protocol = oldUrl.getProtocol();
			String hostname = oldUrl.getAuthority();

			newUrl = protocol + "://" + hostname + newUrl;
		}
		return newUrl;
	}

	private void dispose200Response() throws HttpException {

		// A null entity leaves mResIs null, and closeLinks nulls it after each run, so the check
		// below reflects only this response.
		HttpEntity resEntity = mResponse.getEntity();
		if (resEntity != null) {
			try {
				mResIs = resEntity.getContent();
			} catch (IllegalStateException e) {
				throw new HttpException(HttpMsg.ERRO_REQUIRE, e.getMessage());
			} catch (IOException e) {
				throw new HttpException(HttpMsg.ERRO_REQUIRE, e.getMessage());
			}
		}
		if (mResIs == null) {
			throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE,
					"response entity is null");
		}

		if (mHttpListener != null) {
			// The whole body is read into memory before the callback, and the charset comes from
			// Content-Type.
			mHttpListener.onConnSuccess(mHandler, readDataByte(),
					getCharsetFromHeader());
		}
	}

	private void dispose401Response() throws HttpException {
		String authHeadValue = mResponse.getHeaders("WWW-Authenticate")[0]
				.getValue();
		// Yields an empty string when no part of the header names a nonce.
		String nonce = getNonceFromAuthHeadValue(authHeadValue);
		if (mHttpListener != null) {
			mHttpListener.onConn401Success(mHandler, nonce);
		}
	}

	/**
	 * 接收数据信息
	 * 
	 * @return
	 * @throws HttpException
	 */
	private byte[] readDataByte() throws HttpException {
		// Kept in a field so that closeLinks can close it.
		mResBos = new ByteArrayOutputStream();
		byte[] d = new byte[DATA_BUFFER_LEN];
		int ch;
		try {
			// Loops until end of stream, writing only the bytes each read returned, which is at
			// most 1024 per read.
			while ((ch = mResIs.read(d)) != -1) {

				mResBos.write(d, 0, ch);
			}
		} catch (IOException e) {
			// An I/O failure partway through discards the partial data and reports
			// ERROR_BAD_RESPONSE.
			throw new HttpException(HttpMsg.ERROR_BAD_RESPONSE, e.getMessage());
		}

		byte[] data = mResBos.toByteArray();
		return data;
	}

	private String getCharsetFromHeader() {
		String charset = "UTF-8";
		String contentType = getHeaderField("Content-Type");
		if (contentType != null) {
			int index = contentType.indexOf("charset" + "=");
			if (index > -1) {
				// Takes everything after charset= up to the end of the header: text/html;
				// charset=GBK gives GBK. Any quotes or later parameters are kept as they are.
				charset = contentType.substring(index + "charset".length() + 1,
						contentType.length());
			}
		}
		return charset;
	}

	private String formatUrl(String url) {
		return url != null && !url.startsWith("http") ? "http://" + url : url;
	}

	/**
	 * Non-static inner class carrying an HttpMsg code plus the message given to onConnError.
	 */
	private class HttpException extends Exception {

		private static final long serialVersionUID = 1L;
		private int mErrorCode;
		private String mErrorMsg;

		/**
		 * The caller's text becomes both getMessage() and getErrorMsg(), and no fixed message is
		 * looked up.
		 */
		public HttpException(int errorCode, String errorMsg) {
			super(errorMsg);
			this.mErrorCode = errorCode;
			this.mErrorMsg = errorMsg;
		}

		/**
		 * Looks up a fixed message for the code. getMessage() stays null, so runTask's log shows
		 * null while the listener still receives this text.
		 */
		public HttpException(int errorCode) {
			this.mErrorCode = errorCode;
			switch (errorCode) {
			case HttpMsg.ERROR_NETWORK:
				mErrorMsg = "网络连接异常,请检查网络并稍后重试";
				break;
			case HttpMsg.ERROR_BAD_RESPONSE_CODE:
				mErrorMsg = "连接服务器失败，请稍后重试。";
				break;
			case HttpMsg.ERROR_BAD_PARA:
				mErrorMsg = "操作失败（错误码：6001），请稍后重试。";
				break;
			case HttpMsg.ERROR_BAD_RESPONSE:
				mErrorMsg = "操作失败（错误码：6002），请稍后重试。";
				break;
			case HttpMsg.ERROR_BAD_PROTOCOL:
				mErrorMsg = "操作失败（错误码：6003），请稍后重试。";
				break;
			case HttpMsg.ERROR_TIMEOUT:
				mErrorMsg = "网络请求超时，请稍后重试。";
				break;
			case HttpMsg.ERRO_REQUIRE:
				mErrorMsg = "操作失败（错误码：6004），请稍后重试。";
				break;
			// Codes outside HttpMsg get an empty message.
			default:
				mErrorMsg = "";
				break;
			}
			Log.d("cooker", "---------mErrorMsg = " + mErrorMsg);
		}

		public int getErrorCode() {
			return mErrorCode;
		}

		public String getErrorMsg() {
			return mErrorMsg;
		}
	}

	@Override
	public void runTask() {
	// initHttpPara must run first, because executeHttpConn uses the request and client it creates.
	// Exceptions thrown by listener callbacks are also caught below.
	try {
		initHttpPara();

		executeHttpConn();

	} catch (HttpException e) {
		Log.e(LOG_TAG, "[HttpConnectionTask] HttpException : "
				+ e.getMessage());
		errorCallBack(e.getErrorCode(), e.getErrorMsg());
	} catch (Exception e) {
		Log.e(LOG_TAG, "[HttpConnectionTask] Exception : " + e.getMessage());
		// Reached for redirects, runtime exceptions and callback failures, all reported with the
		// catch-all code -999999.
		errorCallBack(-999999, e.getMessage());// 未知异常
	} finally {
		closeLinks();
	}
}

	/**
	 * Does nothing, so a running request continues until runTask returns.
	 */
	@Override
	public void onCancelTask() {
		
	}
	/**
	 * 关闭连接
	 */
	private void closeLinks() {
		// Each resource is closed in its own try, so a failure on one does not keep the others
		// open, and each field is nulled for the next run.
		try {
			if (mResBos != null) {
				mResBos.close();
			}
		} catch (Exception e) {
		} finally {
			mResBos = null;
		}
		try {
			if (mResIs != null) {
				mResIs.close();
			}
		} catch (Exception e) {
		} finally {
			mResIs = null;
		}
		try {
			if (mClient != null && mClient.getConnectionManager() != null) {
				// Shutting down the manager releases its connections, so each run builds and
				// discards its own client.
				mClient.getConnectionManager().shutdown();
				mClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getNonceFromAuthHeadValue(String http401HeadValue) {
		String nonce = "";
		// A comma inside a quoted value also splits the header. A null argument makes split throw.
		String[] authHeaderArr = http401HeadValue.split(",");
		for (int i = 0; i < authHeaderArr.length; i++) {
			// The limit of 2 keeps any further = inside the value.
			String[] authSubArr = authHeaderArr[i].split("=", 2);
			// 跳过不含"="的片段
			if (authSubArr.length < 2) {
				continue;
			}
			String authSubName = authSubArr[0];
			String authSubValue = authSubArr[1];
			// Matching uses contains, and the first match wins, with the value returned raw. For
			// Digest realm="r", nonce="abc", the part " nonce" matches and the result is "abc"
			// including its quotes.
			if (authSubName.indexOf("nonce") > -1) {
				nonce = authSubValue;
				break;
			}
		}

		return nonce;
	}

	public static HttpClient getNewHttpClient(HttpParams param) {
		DefaultHttpClient client;
		try {
			// Registers http on port 80 with the plain factory and https on port 443 with the
			// default SSL factory, under a thread-safe connection manager.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			try {
				HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(param, "UTF-8");
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));

				ClientConnectionManager ccm = new ThreadSafeClientConnManager(
						param, registry);

				client = new DefaultHttpClient(ccm, param);
			} catch (Exception e) {
				// AssertionError is an Error, so neither the outer catch nor runTask's catch
				// blocks handle it, and it leaves runTask after closeLinks runs.
				throw new AssertionError(e);
			}
		} catch (Exception e) {
			// Reached only if obtaining the SSL factory throws; the client then uses its built-in
			// scheme setup with the same parameters.
			client = new DefaultHttpClient(param);
		}
		return client;
	}

}
