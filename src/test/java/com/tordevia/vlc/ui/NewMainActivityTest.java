package com.tordevia.vlc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evmeren.slsd.hzh.R;
import com.tordevia.vlc.CordovaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Test
    public void startLoadsTheMainPageAndAnswersPlugins() throws Exception {
        CordovaHost host = new CordovaHost();
        WebView webView = host.activity.findViewById(R.id.systemWebView);
        assertEquals("file:///android_asset/www/main/index.html", shadowOf(webView).getLastLoadedUrl());
        String cb = host.exec("RequestHeader", "any", "[]");
        assertEquals("S01 ssuccess", host.result(cb));
    }
}
