/*
 * Sends the authentication XML with digest headers made from the given user and nonce. The decoded
 * reply text, whether a 200 body or the nonce from a 401, becomes the nonce of a new AuthInfo for
 * the listener.
 */
package com.tordevia.vlc.serverinterface;

import android.util.Log;

import com.tordevia.vlc.model.AuthInfo;
import com.tordevia.vlc.model.UserInfo;

public class WsuAuth extends HttpDataBase {
	private final String TAG = "WsuAuth";
	private UserInfo userInfo;
	private String sendMsgXml;

	public WsuAuth(UserInfo userInfo, String sendMsgXml, String nonce) {
		this.userInfo = userInfo;
		this.sendMsgXml = sendMsgXml;
		this.nonce = nonce;
	}
	
	@Override
	protected UserInfo getUserInfo() {
		return userInfo;
	}
	
	private String nonce;
	@Override
	protected String getNonce() {
		return nonce;
	}

	@Override
	protected String initBody() {
		return sendMsgXml;
	}

	@Override
	protected Object transferDataStr(String bodyDataStr) {
		Log.i(TAG, "responseStr is " + bodyDataStr);
		AuthInfo authInfo =new AuthInfo();
		// The whole text is stored unchanged and unparsed, so an empty reply gives an empty nonce.
		authInfo.setNonce(bodyDataStr);

		return authInfo;
	}

}
