package org.videolan.https;

import android.os.Handler;

import org.apache.http.Header;

/**
 * All methods are called on the thread running the task, not through handle; the Handler is only
 * passed along for the implementer to post to.
 */
public interface IHttpListener {

	/**
	 * 链接异常回调
	 * 
	 * @param handle
	 * @param errCode
	 * @param errMsg
	 */
	public void onConnError(Handler handle, int errCode, String errMsg);

	/**
	 * 正常获取数据回调
	 * 
	 * @param handle
	 * @param data
	 * @param charset
	 */
	public void onConnSuccess(Handler handle, byte[] data, String charset);

	/**
	 * 401或30x状态码时带nonce字段的回调
	 * 
	 * @param handle
	 * @param nonce
	 */
	public void onConn401Success(Handler handle, String nonce);

	/**
	 * 307重定向时回调
	 * 
	 * @param handle
	 * @param response
	 */
	public void onRedirect(Handler handle, String response);
	/**
	 * 接收报头时的回调
	 * 
	 * @param handler
	 * @param headers
	 */
	public void onReceiveHeaders(Handler handler, Header[] headers);
	
}
