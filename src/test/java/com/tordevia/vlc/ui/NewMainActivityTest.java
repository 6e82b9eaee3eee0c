package com.tordevia.vlc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evmeren.slsd.hzh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Test
    public void startLoadsTheMainPage() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.systemWebView);
        assertEquals("file:///android_asset/www/main/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
