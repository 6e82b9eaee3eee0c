/*
 * Covers NewMainActivity as the Cordova host. It checks the default start page and plugin answers,
 * a page chosen by the subUrl extra, and the message broadcast receiver that is registered at
 * start and dropped on destroy. It also checks the update dialog shown when PgyUpdateManager holds
 * a newer release. The release is static state, so the @After method clears it and later tests
 * start without a dialog.
 */
package com.tordevia.vlc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evmeren.slsd.hzh.R;
import com.pgyersdk.update.PgyUpdateManager;
import com.tordevia.vlc.CordovaHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @After
    public void noRelease() {
        ReflectionHelpers.setStaticField(PgyUpdateManager.class, "latestRelease", null);
    }

    @Test
    public void startLoadsTheMainPageAndAnswersPlugins() throws Exception {
        CordovaHost host = new CordovaHost();
        WebView webView = host.activity.findViewById(R.id.systemWebView);
        // With no subUrl extra, the main page loads. With no release set, no dialog appears.
        assertEquals("file:///android_asset/www/main/index.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
        // Even an arbitrary action name gets the success answer from RequestHeader.
        String cb = host.exec("RequestHeader", "any", "[]");
        assertEquals("S01 ssuccess", host.result(cb));
    }

    @Test
    public void subUrlStartLoadsThatPageAndDestroyUnregistersAndRemovesTheWebView() throws Exception {
        // the registry is process-wide: drop what activities of earlier tests (never destroyed) registered
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The subUrl value is appended to the asset www folder path, as the next assertion shows.
        CordovaHost host = new CordovaHost(new Intent().putExtra("subUrl", "oa/list.html"));
        WebView webView = host.activity.findViewById(R.id.systemWebView);
        assertEquals("file:///android_asset/www/oa/list.html", shadowOf(webView).getLastLoadedUrl());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(host.activity);
        // sendBroadcast returns true only when a receiver matched, which proves the activity
        // registered one for this action.
        assertTrue(broadcasts.sendBroadcast(new Intent(NewMainActivity.MESSAGE_RECEIVED_ACTION)));

        ViewGroup layout = host.activity.findViewById(R.id.cordovawebviewLayout);
        // Walks the lifecycle down to destroy in the order Android requires.
        host.controller.pause().stop().destroy();
        // false here means no receiver is left for the action after destroy.
        assertFalse(broadcasts.sendBroadcast(new Intent(NewMainActivity.MESSAGE_RECEIVED_ACTION)));
        // -1 means the web view has been removed from its layout.
        assertEquals(-1, layout.indexOfChild(webView));
    }

    @Test
    public void newerReleaseShowsTheUpdateDialogWhosePositiveButtonStartsTheDownload() throws Exception {
        // Set before the activity is created, because the release check runs while it starts.
        PgyUpdateManager.setLatestRelease(2, "修复若干问题", "http://example.com/app.apk");
        CordovaHost host = new CordovaHost();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("系统更新", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The positive button dismisses the dialog and opens the release's download link with an
        // ACTION_VIEW intent.
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        // A plain start, not one for a result.
        Intent download = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://example.com/app.apk", download.getDataString());
    }
}
