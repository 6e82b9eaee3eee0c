/*
 * Callbacks through which HttpConnectionTask reports headers, body bytes with charset, redirects,
 * auth nonces and errors; each receives the task's Handler, which may be null.
 */
package com.tordevia.vlc.https;

import android.os.Handler;

import org.apache.http.Header;

/**
 * HTTP请求结果回调
 */
public interface IHttpListener {
	public void onConnSuccess(Handler handler, byte[] result, String charset);
	public void onConnError(Handler handler, int errorCode, String errorMsg);
	public void onRedirect(Handler handler, String url);
	public void onReceiveHeaders(Handler handler, Header[] headers);
	public void onConn401Success(Handler handler,String nonce);
}
