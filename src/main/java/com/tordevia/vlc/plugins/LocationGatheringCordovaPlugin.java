/*
 * Starts and stops location gathering on behalf of JavaScript through the GatherManager singleton.
 * "startTask" reads a task id and a URL from the first two arguments, stores both on
 * GatherManager, and then starts its service. "stopTask" stops the time reminder first and then
 * the service. Neither action answers the callback when it succeeds; only argument failures send
 * an answer.
 */
package com.tordevia.vlc.plugins;

import android.content.Intent;

import com.tordevia.vlc.manager.GatherManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 地理位置采集插件
 */
public class LocationGatheringCordovaPlugin extends CordovaPlugin {
    private static final String TAG = LocationGatheringCordovaPlugin.class.getSimpleName();
    private static final String ACTION_STARTTASK = "startTask";
    private static final String ACTION_STOPTASK = "stopTask";

    private CallbackContext callbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        this.callbackContext = callbackContext;

        if (ACTION_STARTTASK.equals(action)) {
            String taskid;
            String url;
            try {
                // A JSONException answers -1 and any other exception answers 101, both through
                // success, and in either case the service is not started.
                taskid = args.getString(0);
                url = args.getString(1);
            } catch (JSONException e) {
                callbackContext.success(-1);
                return result;
            } catch (Exception e) {
                callbackContext.success(101);
                return result;
            }

            // The id and URL are stored on the same activity-bound instance before
            // startGatherService is called.
            GatherManager.getInstance(cordova.getActivity()).setTaskid(taskid);
            GatherManager.getInstance(cordova.getActivity()).setUrl(url);
            GatherManager.getInstance(cordova.getActivity()).startGatherService();

        } else if (ACTION_STOPTASK.equals(action)) {

            // The reminder is stopped before the service.
            GatherManager.getInstance(cordova.getActivity()).stopTimeReminder();
            GatherManager.getInstance(cordova.getActivity()).stopGatherService();
        } else {
            // Any other action name makes execute return false.
            result = false;
        }


        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

}
