/*
 * Stand-in for the update service SDK (com.pgyersdk is not served by any registry): what the app
 * is told by the update check, and the two helpers it uses on an update.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    /** result: the release PgyUpdateManager found, as JSON. */
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        try {
            JSONObject release = new JSONObject(result);
            return new AppBean(release.optString("releaseNote"), release.optString("downloadURL"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a release: " + result, e);
        }
    }

    /** Hands the download to the system (browser or download manager). */
    public static void startDownloadTask(Activity activity, String downloadURL) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
    }
}
