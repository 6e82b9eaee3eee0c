/*
 * Opens a QR-code scanning screen whenever JavaScript calls this plugin, and reports the scanned
 * text back through the Cordova callback. execute ignores the action name and the arguments. It
 * saves the callback in mCallbackContext and starts ScanTwoDimenCodeActivity for a result.
 * onActivityResult later answers that saved callback, so a second call made before the first
 * result arrives replaces the callback that the first result would have reached. A returned bitmap
 * is only recycled and is never passed back.
 */
package com.tordevia.vlc.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tordevia.vlc.ui.ScanTwoDimenCodeActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 实现js 调用java方法
 */
public class ForwardCordovaPlugins extends CordovaPlugin {
    private static final String TAG = ForwardCordovaPlugins.class.getSimpleName();

    private String ACTION_CODE = "TwoDimensionScanner";

    /**
     * This request code is passed to startActivityForResult, and onActivityResult answers only
     * results that carry it.
     */
    private static final int REQUEST_CODE_SCAN_TWO_DIEM_CODE = 1;
    private static final String ACTION_GO_TO_SCAN_TWO_DIEM_CODE = "action_go_to_scan_two_diem_code";

    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        Log.i(TAG, "execute() action:" + action);
        // The callback must be saved before the scan starts, because onActivityResult has no other
        // way to reach the caller.
        mCallbackContext = callbackContext;

        executeScan();

        // Returning true marks any action name as handled; the real answer arrives later through
        // the saved callback.
        return true;
    }

    // 执行扫描二维码
    private void executeScan() {
        Intent intent = new Intent(cordova.getActivity(), ScanTwoDimenCodeActivity.class);
        // Starting through cordova.startActivityForResult with this plugin routes the result to
        // this plugin's onActivityResult.
        cordova.startActivityForResult(this, intent, REQUEST_CODE_SCAN_TWO_DIEM_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult() requestCode:" + requestCode);

        if (REQUEST_CODE_SCAN_TWO_DIEM_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Bundle extras = intent.getExtras();
                // The scanned text is read from the "extra_result_string" extra, and it is what
                // JavaScript receives.
                String result = extras.getString("extra_result_string");
                Log.i(TAG, "onActivityResult() result " + result);
                Bitmap bitmap = intent.getParcelableExtra("extra_result_bitmap");
                Log.i(TAG, "onActivityResult() null == bitmap ? " + (bitmap == null));
                // The bitmap is only recycled here to free its pixels; JavaScript gets just the
                // string.
                if (bitmap != null && !bitmap.isRecycled()) {
                    Log.i(TAG, "onActivityResult() bitmap.recycle()");
                    bitmap.recycle();
                }

                Log.i(TAG, "result is " + result);
                mCallbackContext.success(result);
            } else if (Activity.RESULT_CANCELED == resultCode) {
                Log.i(TAG, "onActivityResult() --2");
                mCallbackContext.error("扫描已取消");
            } else {
                Log.i(TAG, "onActivityResult() --3");
                mCallbackContext.error("扫描失败");
            }
        }


    }


}
