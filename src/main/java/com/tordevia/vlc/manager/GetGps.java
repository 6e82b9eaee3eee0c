/*
 * Reads the device's last known position and posts it as a form to the current gathering task's
 * url, together with that task's id. statGps only reads a cached fix and never requests a new one.
 * getLocation reads taskid and url from GatherManager when it is called, builds the body on the
 * calling thread, and leaves the network work to the shared HTTP pool.
 */
package com.tordevia.vlc.manager;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.tordevia.vlc.https.HttpConnectionManager;
import com.tordevia.vlc.threadpool.TaskObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads the device's position and sends it, with the task id, to the gathering task's url.
 */
public class GetGps {
    private static final String TAG = GetGps.class.getSimpleName();
    /**
     * Thirty seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 30 * 1000;

    private static GetGps instance;

    private final Context context;

    private GetGps(Context context) {
        // Keeps the application context, so the singleton does not hold a reference to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized GetGps getInstance(Context context) {
        if (instance == null) {
            instance = new GetGps(context);
        }
        return instance;
    }

    /**
     * The last known position of the best enabled provider; null when there is none.
     */
    public Location statGps() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria with enabledOnly true chooses among enabled providers only; the result
        // is null when none is enabled.
        String bestProvider = lm.getBestProvider(new Criteria(), true);
        if (bestProvider == null) {
            return null;
        }
        // This is a cached fix and may be null if the provider has none yet; no new fix is
        // requested.
        return lm.getLastKnownLocation(bestProvider);
    }

    /**
     * POSTs taskid, latitude and longitude to the task's url, off the main thread; sends nothing
     * for no position.
     */
    public void getLocation(Location location) {
        if (location == null) {
            return;
        }
        GatherManager gatherManager = GatherManager.getInstance(context);
        // Read here on the calling thread and captured as finals, so later changes in
        // GatherManager do not affect this request.
        final String url = gatherManager.getUrl();
        final String body;
        try {
            // Example: taskid "a b", latitude 30.5 and longitude 120.1 give
            // taskid=a+b&latitude=30.5&longitude=120.1.
            body = "taskid=" + URLEncoder.encode(gatherManager.getTaskid(), "UTF-8")
                    + "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
        } catch (java.io.UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        // Queued on the shared pool, so the network call stays off the caller's thread.
        HttpConnectionManager.getInstance().addRequestTask(new TaskObject() {
            @Override
            public void runTask() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    // The body is written before getResponseCode, which sends the request and
                    // waits for the reply.
                    os.write(body.getBytes("UTF-8"));
                    os.close();
                    Log.i(TAG, "location sent, response code " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure is only logged; the send is not retried.
                    Log.e(TAG, "sending the location failed", e);
                }
            }

            // A cancelled send has nothing to undo.
            @Override
            public void onCancelTask() {
            }
        });
    }
}
