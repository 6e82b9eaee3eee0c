/*
 * Tests the VMS live-view actions of GetRequestHeaderCordovaPlugin. Before each test, the host
 * must store login data in TempData. rtspHKPay then opens SingleLiveActivity for one camera, and
 * rtspHKMultiPlay opens LiveActivity for a list. Each camera's MediaPlayer must be started on the
 * URL that VMSNetSDK gives for the session. Bad camera arguments answer numeric codes and open
 * nothing.
 */
package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.demo.sdk6x.data.Config;
import com.demo.sdk6x.data.TempData;
import com.evmeren.slsd.hzh.R;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.tordevia.vlc.CordovaHost;
import com.tordevia.vlc.ui.LiveActivity;
import com.tordevia.vlc.ui.SingleLiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetRequestHeaderCordovaPluginVmsTest {
    private static final String PLUGIN = "GetRequestHeaderCordovaPlugin";

    /**
     * Filled by the create listener in creation order; the tests assume that order matches the
     * camera order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private CordovaHost host;

    /** NewMainActivity's start-up VMS login gives the session the live views play from. */
    @Before
    public void startLoggedIn() throws Exception {
        // Every data source reports a 60-second duration with no preparation delay, so the players
        // can prepare and start without a real stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Cleared first, so the wait below ends only on a login made by this host, not one left
        // over from an earlier test.
        TempData.getInstance().setLoginData(null);
        host = new CordovaHost();
        long deadline = System.currentTimeMillis() + 5000;
        // Idles the main looper in 20 ms steps for up to 5 seconds until the login data lands.
        while (TempData.getInstance().getLoginData() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(TempData.getInstance().getLoginData());
    }

    @Test
    public void rtspHKPayOpensSingleLiveActivityPlayingTheCamera() throws Exception {
        host.exec(PLUGIN, "rtspHKPay", "[\"cam1\"]");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(SingleLiveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cam1", intent.getStringExtra("camera_id"));

        Activity live = Robolectric.buildActivity(SingleLiveActivity.class, intent).setup().get();
        // Runs whatever the activity queued on the main looper before the players are counted and
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        assertPlaying(live, players.get(0), "cam1");
        assertEquals(View.GONE, live.findViewById(R.id.liveProgressBar).getVisibility());
    }

    @Test
    public void rtspHKMultiPlayOpensLiveActivityPlayingEachCamera() throws Exception {
        host.exec(PLUGIN, "rtspHKMultiPlay", "[[\"cam1\",\"cam2\"]]");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());

        Activity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, players.size());
        assertPlaying(live, players.get(0), "cam1");
        assertPlaying(live, players.get(1), "cam2");
        assertEquals(View.GONE, live.findViewById(R.id.liveProgressBar).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.liveProgressBar2).getVisibility());
    }

    @Test
    public void missingOrEmptyCameraArgumentsAnswerErrorCodesAndOpenNothing() throws Exception {
        // Success carrying the number -1, for an empty or missing single camera id.
        assertEquals("S01 n-1", host.result(host.exec(PLUGIN, "rtspHKPay", "[\"\"]")));
        assertEquals("S01 n-1", host.result(host.exec(PLUGIN, "rtspHKPay", "[]")));
        // 101 answers a missing or non-array argument, while an empty array gives -1.
        assertEquals("S01 n101", host.result(host.exec(PLUGIN, "rtspHKMultiPlay", "[]")));
        assertEquals("S01 n101", host.result(host.exec(PLUGIN, "rtspHKMultiPlay", "[\"cam1\"]")));
        assertEquals("S01 n-1", host.result(host.exec(PLUGIN, "rtspHKMultiPlay", "[[]]")));
        // None of the five calls started an activity.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    /** The player plays the live address the VMS session gives for the camera. */
    private static void assertPlaying(Activity live, ShadowMediaPlayer player, String cameraId) {
        // The expected URL is rebuilt from the server address and stored session id, so a player
        // on any other address fails.
        String url = VMSNetSDK.getInstance().getLiveUrl(Config.getIns().getServerAddr(),
                TempData.getInstance().getLoginData().getSessionID(), cameraId);
        assertEquals(DataSource.toDataSource(live, Uri.parse(url)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }
}
