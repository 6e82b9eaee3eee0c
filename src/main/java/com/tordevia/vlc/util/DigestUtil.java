package com.tordevia.vlc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HTTP digest authentication (RFC 2617, MD5).
 */
public class DigestUtil {

	/**
	 * The request-digest: MD5(HA1:nonce:nc:cnonce:qop:HA2), or MD5(HA1:nonce:HA2) without qop, where
	 * HA1 = MD5(username:realm:password) and HA2 = MD5(method:uri). The requests to the WSU are
	 * POSTs, so a null method is POST.
	 */
	public static String generateResponse(String username, String realm, String nonce, String uri,
			String qop, String nc, String cnonce, String password, String method) {
		String ha1 = md5Hex(username + ":" + realm + ":" + password);
		String ha2 = md5Hex((method == null ? "POST" : method) + ":" + uri);
		if (qop == null || qop.length() == 0) {
			return md5Hex(ha1 + ":" + nonce + ":" + ha2);
		}
		return md5Hex(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
	}

	public static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
