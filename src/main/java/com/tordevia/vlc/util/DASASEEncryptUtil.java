/*
 * Encrypts and decrypts strings with AES under one key built from a fixed string, so decrypt
 * inverts encrypt. encrypt Base64-encodes the cipher bytes with no line breaks, and decrypt
 * expects exactly that form.
 */
package com.tordevia.vlc.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the passwords kept in memory: encrypt gives Base64 text, decrypt(encrypt(p)) gives p.
 */
public class DASASEEncryptUtil {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "tordevia.vlc.key".getBytes(StandardCharsets.UTF_8);

	public static String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure surfaces as an unchecked IllegalStateException that wraps the cause,
			// including malformed Base64 or bad padding.
			throw new IllegalStateException(e);
		}
	}
}
