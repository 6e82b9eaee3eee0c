package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tordevia.vlc.CordovaHost;
import com.tordevia.vlc.model.UserInfo;
import com.tordevia.vlc.ui.VlcVideoActivity;
import com.tordevia.vlc.util.DASASEEncryptUtil;
import com.tordevia.vlc.util.WsuUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import wsu.WsuStandIn;

@RunWith(RobolectricTestRunner.class)
public class GetRequestHeaderCordovaPluginTest {
    private static final String SERVICE = "GetRequestHeaderCordovaPlugin";

    @Before
    public void startWsu() throws Exception {
        WsuStandIn.start();
    }

    @Test
    public void getDevThroughBothClientsAnswersTheDeviceList() throws Exception {
        CordovaHost host = new CordovaHost();
        String dev = host.result(host.exec(SERVICE, "getDev", "[]"));
        assertTrue(dev, dev.startsWith("S01 s") && dev.contains("<RESULT ErrorCode=\"0\"/>")
                && dev.contains("CameraId=\"025200417720101\""));
        String devTwo = host.result(host.exec(SERVICE, "getDevtwo", "[]"));
        assertTrue(devTwo, devTwo.startsWith("S01 s") && devTwo.contains("CameraId=\"025200417680101\"")
                && !devTwo.contains("025200417720101"));
    }

    @Test
    public void rtspPayThroughBothClientsOpensThePlayer() throws Exception {
        CordovaHost host = new CordovaHost();
        host.exec(SERVICE, "rtspPay", "[\"025200417690101\"]");
        Intent started = CordovaHost.awaitStartedActivity(host.activity);
        assertEquals(VlcVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rtsp://127.0.0.1:554/025200417690101/1", started.getStringExtra("rtspUrl"));
        host.exec(SERVICE, "rtspPaytwo", "[\"025200417680101\"]");
        started = CordovaHost.awaitStartedActivity(host.activity);
        assertEquals("rtsp://127.0.0.1:554/025200417680101/1", started.getStringExtra("rtspUrl"));
    }

    @Test
    public void failedRepliesAndNoNetworkAnswerErrors() throws Exception {
        UserInfo stranger = new UserInfo();
        stranger.setLoginName("demouser2");
        stranger.setLoginDomain("domain2.example");
        stranger.setPassword(DASASEEncryptUtil.encrypt("not-the-password"));
        BlockingQueue<PluginResult> results = new ArrayBlockingQueue<PluginResult>(4);
        WsuUtil.sendDevToWsu(stranger, "<MESSAGE Version=\"1.0\"><CV_HEADER MsgSeq=\"1\" MsgType=\"MSG_GET_VCU_LIST_REQ\">"
                + "</CV_HEADER><USER_PROFILE ScId=\"demouser2@domain2.example\"/></MESSAGE>", new CallbackContext("cb", null) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        results.add(result);
                    }
                });
        PluginResult result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("获取设备失败！", result.getStrMessage());

        CordovaHost host = new CordovaHost();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("F09 s获取设备失败，网络异常！", host.result(host.exec(SERVICE, "getDev", "[]")));
        assertEquals("F09 s获取设备失败，网络异常！", host.result(host.exec(SERVICE, "getDevtwo", "[]")));
    }
}
