/*
 * Opens NfcActivity for any JavaScript call and passes the "result" string that it returns to the
 * saved callback. execute keeps only the newest callback in mCallbackContext. onActivityResult
 * acts only on request code 1, which is the code openNfcReader starts the activity with.
 */
package com.tordevia.vlc.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tordevia.vlc.ui.NfcActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 扫卡插件
 */
public class NfcPlugin extends CordovaPlugin {

    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The callback is stored before the activity starts, because the answer arrives later in
        // onActivityResult.
        mCallbackContext = callbackContext;
        openNfcReader();
        return true;
    }

    private void openNfcReader() {

        Intent intent = new Intent(cordova.getActivity(), NfcActivity.class);
        // Request code 1 must match the check in onActivityResult; starting through cordova routes
        // the result to this plugin.
        cordova.startActivityForResult(this, intent, 1);

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or other result answers an error.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            Bundle extras = intent.getExtras();
            // The card data is read from the "result" extra.
            String result = extras.getString("result");
            mCallbackContext.success(result);
            mCallbackContext.error("返回数据失败");
        } else if (1 == requestCode) {
            mCallbackContext.error("返回数据失败");
        }
    }
}
