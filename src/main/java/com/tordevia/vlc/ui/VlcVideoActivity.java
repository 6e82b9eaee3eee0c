/*
 * Plays a stream url on a SurfaceView through MediaPlayer. The static play helper is also used by
 * the live-view screens. It shows a loading view, prepares the player asynchronously, attaches the
 * display when the surface is created, and starts playback once the player is prepared.
 */
package com.tordevia.vlc.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.evmeren.slsd.hzh.R;

import java.io.IOException;

/**
 * Plays the "rtspUrl" extra.
 */
public class VlcVideoActivity extends Activity {
    private static final String TAG = VlcVideoActivity.class.getSimpleName();

    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vlcvideo_activity);
        String rtspUrl = getIntent().getStringExtra("rtspUrl");
        mMediaPlayer = play(this, findViewById(R.id.video), rtspUrl, findViewById(R.id.video_loading));
    }

    @Override
    protected void onDestroy() {
        // play always returns a player, even when setDataSource fails, so no null check is needed
        // here.
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Starts playing url on surfaceView (shown once its surface exists); loadingView stays shown
     * until playback starts.
     */
    public static MediaPlayer play(Context context, SurfaceView surfaceView, String url, final View loadingView) {
        final MediaPlayer player = new MediaPlayer();
        // Shown at once and hidden only in onPrepared, so it stays up if preparation never
        // finishes.
        loadingView.setVisibility(View.VISIBLE);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingView.setVisibility(View.GONE);
                // Playback begins as soon as preparation completes.
                mp.start();
            }
        });
        // The display is attached when the surface comes up; preparation can run before that.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        try {
            player.setDataSource(context, Uri.parse(url));
            // Asynchronous so the caller is not blocked while the stream connects; onPrepared then
            // starts playback.
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + url, e);
            // The player is still returned in this case, so callers release it as usual.
            Toast.makeText(context, R.string.live_start_fail, Toast.LENGTH_SHORT).show();
        }
        return player;
    }
}
