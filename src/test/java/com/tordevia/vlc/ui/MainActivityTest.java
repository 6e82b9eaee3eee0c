/*
 * Drives MainActivity's demo buttons against the WsuServer that WsuStandIn starts once per
 * process, on the port taken from the wsu.url property. The login button must produce a challenged
 * request followed by an accepted one. The first player button must start VlcVideoActivity with a
 * camera's RTSP address. The shadow media player then shows that address playing and the loading
 * view hidden.
 */
package com.tordevia.vlc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.evmeren.slsd.hzh.R;
import com.tordevia.vlc.CordovaHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import wsu.WsuServer;
import wsu.WsuStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private WsuServer wsu;

    @Before
    public void startWsu() throws Exception {
        wsu = WsuStandIn.start();
    }

    @Test
    public void loginButtonIsAcceptedByTheWsu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server and its log are shared across tests, so only requests after this point are
        // counted.
        wsu.getLog().clear();
        activity.findViewById(R.id.video_login_btn).performClick();
        long deadline = System.currentTimeMillis() + 5000;
        // The requests go out off the main thread: wait up to five seconds for two log lines.
        while (wsu.getLog().size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The first request is answered 401 with a nonce; the second, answered 200, carries the
        // message type and the user.
        assertTrue(wsu.getLog().get(0).startsWith("401 nonce"));
        assertEquals("200 MSG_GET_SC_INFO_REQ from demouser1@domain1.example", wsu.getLog().get(1));
    }

    @Test
    public void playerButtonPlaysTheCamerasRtspAddress() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.video_player1_btn).performClick();
        Intent started = CordovaHost.awaitStartedActivity(activity);
        assertEquals(VlcVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rtsp://127.0.0.1:554/025200417670101/1", started.getStringExtra("rtspUrl"));

        // Gives every data source a 1000 ms duration and a 100 ms preparation delay, so
        // preparation completes only once the looper's clock moves 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 100));
        VlcVideoActivity video = Robolectric.buildActivity(VlcVideoActivity.class, started).setup().get();
        // Right after setup, preparation is still pending, so the loading view shows.
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_loading).getVisibility());
        // Advancing by the preparation delay fires the prepared callback, after which the player
        // is started and the loading view hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The player is a private field, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(video, "mMediaPlayer");
        assertEquals(DataSource.toDataSource("rtsp://127.0.0.1:554/025200417670101/1"), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(View.GONE, video.findViewById(R.id.video_loading).getVisibility());
    }
}
