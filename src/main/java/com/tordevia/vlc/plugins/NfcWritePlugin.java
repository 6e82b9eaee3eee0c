/*
 * Opens NfcWriteActivity with text from JavaScript and returns the "result" string that activity
 * sends back. Only the "WriteNfc" action starts the writer, passing the first argument under the
 * "text" extra. Every action still stores the callback and returns true. onActivityResult answers
 * only request code 1.
 */
package com.tordevia.vlc.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordevia.vlc.ui.NfcWriteActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 写卡插件
 */
public class NfcWritePlugin extends CordovaPlugin {

    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d("ssssssssss", action);

        if ("WriteNfc".equals(action)) {
            // A missing first argument throws JSONException here, before anything is started or
            // stored.
            openNfcWriter(args.getString(0));
        }

        // This field is the only link to the caller when onActivityResult runs later.
        mCallbackContext = callbackContext;
        return true;
    }

    private void openNfcWriter(String text) {
        Intent intent = new Intent(cordova.getActivity(), NfcWriteActivity.class);
        intent.putExtra("text", text);

        // Request code 1 must match the check in onActivityResult.
        cordova.startActivityForResult(this, intent, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 with RESULT_OK answers the result; a cancel or other result an error.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            Bundle extras = intent.getExtras();
            // The written-card result is read from the "result" extra.
            String result = extras.getString("result");
            mCallbackContext.success(result);
            mCallbackContext.error("返回数据失败");
        } else if (1 == requestCode) {
            mCallbackContext.error("返回数据失败");
        }
    }
}
