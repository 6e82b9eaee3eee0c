/*
 * Tests the WSU paths behind GetRequestHeaderCordovaPlugin through both client classes, WsuUtil
 * and WsuTwoUtil. The cases are device lists, live RTSP requests, digest login, a reply carrying
 * an error code, a refused digest, no server and no active network. Some tests go through the
 * page's side of the bridge via CordovaHost and compare encoded results. Others call the clients
 * directly: plug-in results are caught in a queue through a CallbackContext, and handler messages
 * through a main-looper Handler.
 */
package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.tordevia.vlc.CordovaHost;
import com.tordevia.vlc.model.UserInfo;
import com.tordevia.vlc.ui.VlcVideoActivity;
import com.tordevia.vlc.util.DASASEEncryptUtil;
import com.tordevia.vlc.util.FusionField;
import com.tordevia.vlc.util.WsuUtil;
import com.tordevia.vlc.util.testWsu;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.vlc.util.WsuTwoUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import wsu.WsuServer;
import wsu.WsuStandIn;

@RunWith(RobolectricTestRunner.class)
public class GetRequestHeaderCordovaPluginTest {
    private static final String SERVICE = "GetRequestHeaderCordovaPlugin";

    @Before
    public void startWsu() throws Exception {
        // Runs before every test, so each test begins with the WSU server up.
        WsuStandIn.start();
    }

    @Test
    public void getDevThroughBothClientsAnswersTheDeviceList() throws Exception {
        CordovaHost host = new CordovaHost();
        // S01 s marks success with a string payload: the WSU's XML reply, with ErrorCode 0 and the
        // camera list.
        String dev = host.result(host.exec(SERVICE, "getDev", "[]"));
        assertTrue(dev, dev.startsWith("S01 s") && dev.contains("<RESULT ErrorCode=\"0\"/>")
                && dev.contains("CameraId=\"025200417720101\""));
        // The second client's list holds a different camera and not the first one, which tells the
        // two replies apart.
        String devTwo = host.result(host.exec(SERVICE, "getDevtwo", "[]"));
        assertTrue(devTwo, devTwo.startsWith("S01 s") && devTwo.contains("CameraId=\"025200417680101\"")
                && !devTwo.contains("025200417720101"));
    }

    @Test
    public void rtspPayThroughBothClientsOpensThePlayer() throws Exception {
        CordovaHost host = new CordovaHost();
        host.exec(SERVICE, "rtspPay", "[\"025200417690101\"]");
        // rtspPay answers by starting VlcVideoActivity rather than with a callback result, so the
        // test waits for the started activity.
        Intent started = CordovaHost.awaitStartedActivity(host.activity);
        assertEquals(VlcVideoActivity.class.getName(), started.getComponent().getClassName());
        // The rtspUrl extra ends with the camera id from the arguments and stream 1.
        assertEquals("rtsp://127.0.0.1:554/025200417690101/1", started.getStringExtra("rtspUrl"));
        host.exec(SERVICE, "rtspPaytwo", "[\"025200417680101\"]");
        started = CordovaHost.awaitStartedActivity(host.activity);
        assertEquals("rtsp://127.0.0.1:554/025200417680101/1", started.getStringExtra("rtspUrl"));
    }

    @Test
    public void loginThroughBothClientsGivesTheNonceTheWsuIssued() throws Exception {
        // start() returns the server, whose log records each 401 challenge with the nonce it
        // issued and the user it went to.
        WsuServer wsu = WsuStandIn.start();
        UserInfo user = user("demouser1", "domain1.example", "PASSWORD_PLACEHOLDER_1");
        String login = "<MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"MSG_GET_SC_INFO_REQ\" MsgSeq=\"1\"/>"
                + "<SC_ID>demouser1</SC_ID></MESSAGE>";
        // The returned nonce must match one the server logged for this user, proving the client
        // read it from the challenge.
        String nonce = WsuUtil.sendMsgToWsuLogin(user, login);
        assertTrue(nonce, wsu.getLog().contains("401 nonce " + nonce + " to demouser1@domain1.example"));
        String nonceTwo = WsuTwoUtil.sendMsgToWsuLogin(user, login);
        assertTrue(nonceTwo, wsu.getLog().contains("401 nonce " + nonceTwo + " to demouser1@domain1.example"));
    }

    @Test
    public void aDeviceReplyWithAnErrorCodeAnswersAnError() throws Exception {
        // This request names another user's profile. The test expects the reply to carry an error
        // code, which each client must turn into ERROR.
        String otherUsersList = "<MESSAGE Version=\"1.0\"><CV_HEADER MsgSeq=\"1\" MsgType=\"MSG_GET_VCU_LIST_REQ\">"
                + "</CV_HEADER><USER_PROFILE ScId=\"demouser2@domain2.example\"/></MESSAGE>";
        BlockingQueue<PluginResult> results = new ArrayBlockingQueue<PluginResult>(4);
        UserInfo user = user("demouser1", "domain1.example", "PASSWORD_PLACEHOLDER_1");
        WsuUtil.sendDevToWsu(user, otherUsersList, collect("cb1", results));
        WsuTwoUtil.sendDevToWsu(user, otherUsersList, collect("cb2", results));
        // The two clients answer asynchronously and in either order, so the loop checks two
        // results without matching callback ids.
        for (int i = 0; i < 2; i++) {
            PluginResult result = results.poll(5, TimeUnit.SECONDS);
            // getStatus returns an int, so it is compared with the ordinal of ERROR.
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals("获取设备失败！", result.getStrMessage());
        }
    }

    @Test
    public void failedRtspRequestsTellTheHandler() throws Exception {
        BlockingQueue<Integer> whats = new ArrayBlockingQueue<Integer>(4);
        // The callback runs on the main looper, which Robolectric drains only when idled;
        // awaitMessage does that idling.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> whats.add(msg.what));
        // A name and password the WSU does not accept.
        UserInfo stranger = user("demouser2", "domain2.example", "not-the-password");
        String live = "<MESSAGE Version=\"1.0\"><CV_HEADER MsgSeq=\"1\" MsgType=\"MSG_VCU_LIVE_REQ\"></CV_HEADER>"
                + "<CHANNEL CameraId=\"025200417690101\" StreamID=\"1\"></CHANNEL></MESSAGE>";
        WsuUtil.sendRtspToWsu(stranger, live, handler); // the WSU refuses its digest
        assertEquals(FusionField.MsgWhat.REQUEST_ERROR, awaitMessage(whats));
        WsuTwoUtil.sendRtspToWsu(stranger, live, handler);
        assertEquals(FusionField.MsgWhat.REQUEST_ERROR, awaitMessage(whats));
    }

    @Test
    public void noWsuAnswersDeviceErrorsAndTellsTheRtspHandler() throws Exception {
        // With the server stopped, every request fails; finally starts it again so later tests
        // still find it.
        WsuStandIn.stop();
        try {
            CordovaHost host = new CordovaHost();
            // F for error, keep flag 0, status 9: an unreachable WSU gives the same error text as
            // a failed device list.
            assertEquals("F09 s获取设备失败！", host.result(host.exec(SERVICE, "getDev", "[]")));
            assertEquals("F09 s获取设备失败！", host.result(host.exec(SERVICE, "getDevtwo", "[]")));
            BlockingQueue<Integer> whats = new ArrayBlockingQueue<Integer>(4);
            Handler handler = new Handler(Looper.getMainLooper(), msg -> whats.add(msg.what));
            // These calls take only the camera id and handler, and both must report REQUEST_ERROR.
            testWsu.getDevRtsp("025200417690101", handler);
            assertEquals(FusionField.MsgWhat.REQUEST_ERROR, awaitMessage(whats));
            testWsu.getDevRtspTwo("025200417680101", handler);
            assertEquals(FusionField.MsgWhat.REQUEST_ERROR, awaitMessage(whats));
        } finally {
            WsuStandIn.start();
        }
    }

    /**
     * The UserInfo holds the password in DASASEEncryptUtil's encrypted form, not as plain text.
     */
    private static UserInfo user(String name, String domain, String password) {
        UserInfo user = new UserInfo();
        user.setLoginName(name);
        user.setLoginDomain(domain);
        user.setPassword(DASASEEncryptUtil.encrypt(password));
        return user;
    }

    /**
     * A CallbackContext with no web view whose sendPluginResult only queues the result, for the
     * test thread to poll.
     */
    private static CallbackContext collect(String id, BlockingQueue<PluginResult> results) {
        return new CallbackContext(id, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
    }

    /** The what of the next message the handler gets, idling the main looper while it waits. */
    private static int awaitMessage(BlockingQueue<Integer> whats) throws Exception {
        // Polls in 20 ms steps for up to 5 seconds, idling the looper each time; if no message
        // comes, an AssertionError fails the test.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Integer what = whats.poll(20, TimeUnit.MILLISECONDS);
            if (what != null) {
                return what;
            }
        }
        throw new AssertionError("no message");
    }

    @Test
    public void failedRepliesAndNoNetworkAnswerErrors() throws Exception {
        UserInfo stranger = user("demouser2", "domain2.example", "not-the-password");
        BlockingQueue<PluginResult> results = new ArrayBlockingQueue<PluginResult>(4);
        // A refused digest on the device-list path answers ERROR with the same text as an
        // error-code reply.
        WsuUtil.sendDevToWsu(stranger, "<MESSAGE Version=\"1.0\"><CV_HEADER MsgSeq=\"1\" MsgType=\"MSG_GET_VCU_LIST_REQ\">"
                + "</CV_HEADER><USER_PROFILE ScId=\"demouser2@domain2.example\"/></MESSAGE>", collect("cb", results));
        PluginResult result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("获取设备失败！", result.getStrMessage());

        CordovaHost host = new CordovaHost();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getDev and getDevtwo both answer a different error text from the
        // failed-request one.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("F09 s获取设备失败，网络异常！", host.result(host.exec(SERVICE, "getDev", "[]")));
        assertEquals("F09 s获取设备失败，网络异常！", host.result(host.exec(SERVICE, "getDevtwo", "[]")));
    }
}
