/*
 * Plays the live stream of one VMS camera, whose address is built from the stored server address
 * and the last login's session. If the SDK gives no address, the screen shows the SDK's last error
 * and closes.
 */
package com.tordevia.vlc.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.demo.sdk6x.data.Config;
import com.demo.sdk6x.data.TempData;
import com.demo.sdk6x.utils.UIUtil;
import com.evmeren.slsd.hzh.R;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;

/**
 * Live view of the VMS camera in the "camera_id" extra.
 */
public class SingleLiveActivity extends Activity {
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlelive_activity);
        String url = getLiveUrl(getIntent().getStringExtra("camera_id"));
        // A null url means the SDK gave no address; the toast adds the SDK's last error before the
        // screen closes.
        if (url == null) {
            UIUtil.showToast(this, getString(R.string.live_start_fail) + UIUtil.getErrorDesc());
            finish();
            return;
        }
        mMediaPlayer = VlcVideoActivity.play(this, findViewById(R.id.surfaceView), url,
                findViewById(R.id.liveProgressBar));
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate closed the screen before starting a player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * The camera's live address in the VMS session of the last login; null when the SDK gives none.
     */
    static String getLiveUrl(String cameraId) {
        // The session id is passed as null when no login has been stored.
        ServInfo servInfo = TempData.getInstance().getLoginData();
        // Combines the server address from Config, the session id and the camera id, which is
        // passed unchanged.
        return VMSNetSDK.getInstance().getLiveUrl(Config.getIns().getServerAddr(),
                servInfo == null ? null : servInfo.getSessionID(), cameraId);
    }
}
