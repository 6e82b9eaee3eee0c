package com.tordevia.vlc.model;

/**
 * What the WSU's authentication step gives: the nonce, and the status code of the exchange.
 */
public class AuthInfo {
	private String nonce;
	private String statusCode;

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
