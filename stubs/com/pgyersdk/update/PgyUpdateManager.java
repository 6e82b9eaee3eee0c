/*
 * Stand-in for the update service SDK (com.pgyersdk is not served by any registry). There is no
 * update service here: it reports no update unless a test's own call to setLatestRelease gave it
 * a release whose version code is above the app's.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PgyUpdateManager {
    private static JSONObject latestRelease;

    /** For tests only: the release the update service would offer; null for none. */
    public static void setLatestRelease(int versionCode, String releaseNote, String downloadURL) throws JSONException {
        latestRelease = new JSONObject().put("versionCode", versionCode).put("releaseNote", releaseNote)
                .put("downloadURL", downloadURL);
    }

    public static void register(Activity activity, String authority, UpdateManagerListener listener) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installed = Integer.MAX_VALUE;
        }
        if (latestRelease != null && latestRelease.optInt("versionCode") > installed) {
            listener.onUpdateAvailable(latestRelease.toString());
        } else {
            listener.onNoUpdateAvailable();
        }
    }
}
