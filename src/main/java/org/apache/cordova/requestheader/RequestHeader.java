/*
 * A Cordova plugin whose execute, for any action and arguments, logs the call and sends "success"
 * to the JavaScript callback before handing over to CordovaPlugin's own execute.
 */
package org.apache.cordova.requestheader;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class RequestHeader extends CordovaPlugin {
	private static final String TAG = "RequestHeader";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Log.i(TAG, "RequestHeader execute...............");
		callbackContext.success("success");
		return super.execute(action, args, callbackContext);
	}

}
