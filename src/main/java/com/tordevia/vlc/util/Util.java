/*
 * Static helpers for network state and stream closing. isNetWorkOK turns the status code from
 * check3GNetWorkStatus into a boolean. safeClose closes a stream, logging and swallowing any
 * IOException, so callers need no try block.
 */
package com.tordevia.vlc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class Util {

	/**
	 * Status codes returned by check3GNetWorkStatus; only 0 and 1 count as connected in
	 * isNetWorkOK.
	 */
	public static final int NETWORK_NO_CONNECTED = -1;
	public static final int NETWORK_CONNECTED_MOBILE = 0;
	public static final int NETWORK_CONNECTED_WIFI = 1;

	public static boolean isNetWorkOK(Context context) {
		int result = check3GNetWorkStatus(context);

		if (result == Util.NETWORK_CONNECTED_MOBILE
				|| result == Util.NETWORK_CONNECTED_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	public static int check3GNetWorkStatus(Context context) {
		int statusCode = NETWORK_NO_CONNECTED;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netActiveInfo = connManager.getActiveNetworkInfo();

		if (netActiveInfo != null) {
			// Any active network starts as wifi (1) and becomes mobile (0) only if the mobile
			// network reports CONNECTED, so an active non-mobile link stays 1.
			statusCode = NETWORK_CONNECTED_WIFI;

			NetworkInfo mobNetInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (mobNetInfo != null
					&& NetworkInfo.State.CONNECTED == mobNetInfo.getState()) {
				statusCode = NETWORK_CONNECTED_MOBILE;
			}
		}

		return statusCode;
	}

	public static void safeClose(Closeable ioStream) {
		try {
			if (ioStream != null) {
				
				String clazzName = ioStream.getClass().getSimpleName();
				
				Log.d("Util", "safeClose() will start close stream,clazzName:" + clazzName);
				
				ioStream.close();
			}
		} catch (IOException e) {
			Log.e("Util", "safeClose() e.getMessage()" + e.getMessage());
		}

	}
	
	
	
}
