package com.tordevia.vlc.serverinterface;

import org.apache.http.Header;

public interface IDataHttpListener {

	/**
	 * 网络未连接.
	 * 
	 * @param errorCode
	 *            错误码
	 * @param errorMsg
	 *            异常提示信息
	 */
	void onNetNotConnected(int errorCode, String errorMsg);

	/**
	 * 接收请求错误.
	 * 
	 * @param errorCode
	 *            错误码
	 * @param errorMsg
	 *            异常提示信息
	 */
	void onReceiveError(int errorCode, String errorMsg);

	/**
	 * 接收到数据.
	 * 
	 * @param codeAndData
	 *            接收到的数据
	 */
	void onReceiveData(Object codeAndData);
	
	/**
	 * 接收到Headers信息.
	 * 
	 * @param headers
	 *            接收到的Headers
	 */
	void onReceiveHeaders(Header[] headers);
}
