/*
 * Sends a caller-built XML request with digest headers and extracts an RTSP address from the
 * reply. It hands that address to the listener as a String.
 */
package com.tordevia.vlc.serverinterface;

import android.util.Log;

import com.tordevia.vlc.model.UserInfo;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SendBusnRTSPToWsu extends HttpDataBase {
	private final String TAG = "WsuAuth";
	private UserInfo userInfo;
	private String sendMsgXml;

	public SendBusnRTSPToWsu(UserInfo userInfo, String sendMsgXml,
			String nonce) {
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
		String rtspurl = "";

		Document doc = null;

		try {
			doc = DocumentHelper.parseText(bodyDataStr);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A parse failure returns the empty string, as does a reply whose root has no Media
			// children.
			return rtspurl;
		}

		Element rootElement = doc.getRootElement();

		try {
			List mediaList = rootElement.elements("Media");
			// 循环遍历每一个Media
			for (int i = 0; i < mediaList.size(); i++) {
				// Each Media entry overwrites the previous value, so the last one wins: entries
				// with URLs a and then b return b. A Media without RTSP_URL throws, which ends the
				// loop and keeps the value found so far.
				Element media = (Element) mediaList.get(i);

				Element rtspurlElement = media.element("RTSP_URL");
				rtspurl = rtspurlElement.getTextTrim();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "rtspurl is " + rtspurl);
		return rtspurl;
	}

}
