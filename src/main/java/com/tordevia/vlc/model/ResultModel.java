package com.tordevia.vlc.model;

/**
 * A WSU reply: the ErrorCode of its RESULT node and the whole reply text.
 */
public class ResultModel {
	private String resultCode;
	private String responseStr;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}
}
