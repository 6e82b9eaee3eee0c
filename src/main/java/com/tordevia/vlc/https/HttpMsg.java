/*
 * Integer error codes that HttpConnectionTask passes to onConnError and uses to choose a fixed
 * message.
 */
package com.tordevia.vlc.https;

public class HttpMsg {
	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_BAD_PARA = 3;
	public static final int ERROR_BAD_RESPONSE_CODE = 2;
	public static final int ERROR_BAD_RESPONSE = 4;
	public static final int ERROR_BAD_PROTOCOL = 5;
	public static final int ERROR_TIMEOUT = 6;
	public static final int ERRO_REQUIRE = 7;

}
