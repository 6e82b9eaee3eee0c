/*
 * Routes JavaScript calls for device lists and video playback either to testWsu or to playback
 * screens. Each action name selects one branch. The two device-list actions hand the callback to
 * testWsu. The two rtsp actions give testWsu a device id together with myHandler. The HK actions
 * start LiveActivity or SingleLiveActivity directly. myHandler is the return path for the rtsp
 * actions: a message with what 65543 that carries a non-empty URL string opens VlcVideoActivity.
 * Unknown actions make execute return false.
 */
package com.tordevia.vlc.plugins;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tordevia.vlc.ui.LiveActivity;
import com.tordevia.vlc.ui.SingleLiveActivity;
import com.tordevia.vlc.ui.VlcVideoActivity;
import com.tordevia.vlc.util.testWsu;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现js 调用java方法
 */
public class GetRequestHeaderCordovaPlugin extends CordovaPlugin {

    private static final String TAG = GetRequestHeaderCordovaPlugin.class.getSimpleName();

    private static final String ACTION_DEV = "getDev";
    private static final String ACTION_DEV_TWO = "getDevtwo";
    private static final String ACTION_PAY = "rtspPay";
    private static final String ACTION_PAY_TWO = "rtspPaytwo";
    private static final String ACTION_HK_PAY = "rtspHKPay";
    private static final String ACTION_SINGLEHK_PAY = "rtspHKMultiPlay";

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread whose Looper was
     * current when this plugin was created.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 播放 rtsp 地址
                case 65543:
                    // msg.obj is cast to String and read directly; an empty URL opens nothing.
                    String rtspUrl = (String) msg.obj;
                    if (!rtspUrl.isEmpty()) {
                        Intent it = new Intent(cordova.getActivity(), VlcVideoActivity.class);
                        // The URL reaches the player under the "rtspUrl" extra.
                        it.putExtra("rtspUrl", rtspUrl);
                        cordova.getActivity().startActivity(it);
                    }

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // This stays true for every recognised action, even when a branch answers with an error
        // code.
        boolean retVal = true;
        Log.d(TAG, "execute() action:" + action);


        if (ACTION_DEV.equals(action)) {
            testWsu.getDevList(callbackContext);
        } else if (ACTION_PAY.equals(action)) {
            // These two branches have no local catch, so a missing first argument throws
            // JSONException out of execute.
            String devId = args.getString(0);
            // No callback goes to testWsu here; the result comes back only as a message to
            // myHandler.
            testWsu.getDevRtsp(devId, myHandler);
        } else if (ACTION_DEV_TWO.equals(action)) {
            testWsu.getDevListTwo(callbackContext);
        } else if (ACTION_PAY_TWO.equals(action)) {
            String devId = args.getString(0);
            testWsu.getDevRtspTwo(devId, myHandler);
        } else if (ACTION_SINGLEHK_PAY.equals(action)) {


            JSONObject jsonObject = new JSONObject();
            int len;
            try {
                // Reading the first argument as an array both checks its type and gives the count;
                // if it is missing or not an array, the caller gets 101 as a success value.
                len = args.getJSONArray(0).length();
                // Wraps the array so that LiveActivity receives one JSON string under
                // "mCameraIds", e.g. args [["a","b"]] gives {"result":["a","b"]}.
                jsonObject.put("result", args.getJSONArray(0));
                Log.i(TAG, "size is " + len);
            } catch (Exception e) {
                callbackContext.success(101);
                return retVal;
            }

            // An empty array answers -1 and opens nothing; a non-empty one opens LiveActivity and
            // sends no callback.
            if (0 == len) {
                callbackContext.success(-1);
            } else {
                Intent it = new Intent(cordova.getActivity(), LiveActivity.class);
                it.putExtra("mCameraIds", jsonObject.toString());
                cordova.getActivity().startActivity(it);
            }
        } else if (ACTION_HK_PAY.equals(action)) {
            String devId;
            try {
                // A JSONException answers -1 and any other exception answers 101, both through
                // success, so JavaScript must check the value rather than rely on the error path.
                devId = args.getString(0);
                Log.i(TAG, devId);
            } catch (JSONException e) {
                callbackContext.success(-1);
                return retVal;
            } catch (Exception e) {
                callbackContext.success(101);
                return retVal;
            }

            // An empty id also answers -1; a non-empty one opens SingleLiveActivity with it as
            // "camera_id" and sends no callback.
            if (devId.isEmpty()) {
                callbackContext.success(-1);
            } else {
                Intent it = new Intent(cordova.getActivity(), SingleLiveActivity.class);
                it.putExtra("camera_id", devId);
                cordova.getActivity().startActivity(it);
            }

        } else {
            retVal = false;
        }

        return retVal;
    }


}
