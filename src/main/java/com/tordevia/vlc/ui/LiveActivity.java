/*
 * Shows up to four VMS camera streams on the four surfaces of live_activity, one for each camera
 * id in the extra's JSON array, in order. Each url comes from SingleLiveActivity.getLiveUrl and
 * each player from VlcVideoActivity.play. The started players are kept and all released when the
 * activity is destroyed.
 */
package com.tordevia.vlc.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.demo.sdk6x.utils.UIUtil;
import com.evmeren.slsd.hzh.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view of the VMS cameras in the "mCameraIds" extra ({"result":[ids...]}), one surface each.
 */
public class LiveActivity extends Activity {
    private static final String TAG = LiveActivity.class.getSimpleName();
    /**
     * Index i pairs SURFACE_IDS[i] with PROGRESS_IDS[i], so the two arrays must stay the same
     * length.
     */
    private static final int[] SURFACE_IDS = {R.id.surfaceView, R.id.surfaceView2, R.id.surfaceView3, R.id.surfaceView4};
    private static final int[] PROGRESS_IDS = {R.id.liveProgressBar, R.id.liveProgressBar2, R.id.liveProgressBar3,
            R.id.liveProgressBar4};

    private final List<MediaPlayer> mMediaPlayers = new ArrayList<MediaPlayer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity);
        JSONArray cameraIds;
        try {
            // Example: {"result":["c1","c2"]} fills the first two surfaces and hides the other
            // two.
            cameraIds = new JSONObject(getIntent().getStringExtra("mCameraIds")).getJSONArray("result");
        } catch (JSONException e) {
            // If the JSON cannot be parsed or has no result array, the screen closes at once.
            Log.e(TAG, "bad camera ids", e);
            finish();
            return;
        }
        for (int i = 0; i < SURFACE_IDS.length; i++) {
            View progressBar = findViewById(PROGRESS_IDS[i]);
            // Surfaces beyond the last id also get a null url, but they are only hidden; the toast
            // below is for ids whose lookup failed.
            String url = i < cameraIds.length() ? SingleLiveActivity.getLiveUrl(cameraIds.optString(i)) : null;
            if (url == null) {
                progressBar.setVisibility(View.GONE);
                if (i < cameraIds.length()) {
                    UIUtil.showToast(this, getString(R.string.live_start_fail) + UIUtil.getErrorDesc());
                }
                continue;
            }
            mMediaPlayers.add(VlcVideoActivity.play(this, findViewById(SURFACE_IDS[i]), url, progressBar));
        }
    }

    @Override
    protected void onDestroy() {
        // Only started players are in the list, so hidden surfaces need no release.
        for (MediaPlayer player : mMediaPlayers) {
            player.release();
        }
        super.onDestroy();
    }
}
