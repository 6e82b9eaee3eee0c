/*
 * Integer codes 1 to 7 that HttpConnectionTask puts in HttpException and passes to
 * IHttpListener.onConnError, each with a fixed user-facing message.
 */
package org.videolan.https;

public class HttpMsg {

	/**
	 * 网络异常
	 */
	public static final int ERROR_NETWORK = 1;

	/**
	 * 返回码异常
	 */
	public static final int ERROR_BAD_RESPONSE_CODE = 2;

	/**
	 * 链接请求参数错误
	 */
	public static final int ERROR_BAD_PARA = 3;

	/**
	 * 返回数据不可解析
	 */
	public static final int ERROR_BAD_RESPONSE = 4;

	/**
	 * 链接协议异常
	 */
	public static final int ERROR_BAD_PROTOCOL = 5;

	/**
	 * 链接连接超时
	 */
	public static final int ERROR_TIMEOUT = 6;

	/**
	 * 请求异常
	 */
	public static final int ERRO_REQUIRE = 7;

}
