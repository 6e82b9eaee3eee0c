package com.tordevia.vlc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.evmeren.slsd.hzh.R;
import com.tordevia.vlc.ui.NewMainActivity;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * NewMainActivity started in Robolectric, with its page's side of the Cordova bridge: the
 * handshake cordova.js makes (polling mode), exec() as the page calls it, and the plug-in results
 * the page would read.
 */
public class CordovaHost {
    public final ActivityController<NewMainActivity> controller;
    public final NewMainActivity activity;
    private final ExposedJsApi jsApi;
    private final int secret;
    private final StringBuilder received = new StringBuilder();
    private int nextCallbackId;

    public CordovaHost() {
        this(new Intent());
    }

    public CordovaHost(Intent intent) {
        controller = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        activity = controller.get();
        SystemWebView webView = activity.findViewById(R.id.systemWebView);
        JsPromptResult answer = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/main/index.html", "",
                "gap_init:0", answer);
        secret = Integer.parseInt(answer.getStringResult());
        jsApi = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** Calls the plug-in as the page does; gives the callback id. */
    public String exec(String service, String action, String argsJson) throws Exception {
        String callbackId = service + (++nextCallbackId);
        collect(jsApi.exec(secret, service, action, callbackId, argsJson));
        return callbackId;
    }

    /**
     * The first result for callbackId, as the bridge encodes it: "S" or "F" (success or error),
     * keep-callback flag, status, then the payload ("s" text, "n" number, or JSON); null if none
     * came within timeoutMs.
     */
    public String result(String callbackId, long timeoutMs) throws Exception {
        return result(callbackId, 0, timeoutMs);
    }

    /** The index-th result (from 0) for callbackId: a kept callback (keep flag 1) gets more than one. */
    public String result(String callbackId, int index, long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            collect(jsApi.retrieveJsMessages(secret, false));
            String found = find(callbackId, index);
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    public String result(String callbackId) throws Exception {
        return result(callbackId, 5000);
    }

    /** Waits, idling the main looper, for the activity to start another one. */
    public static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    private void collect(String messages) {
        if (messages != null) {
            received.append(messages);
        }
    }

    /** Messages are "length space message", one after the other. */
    private String find(String callbackId, int index) {
        String all = received.toString();
        int i = 0;
        while (i < all.length()) {
            int space = all.indexOf(' ', i);
            int length = Integer.parseInt(all.substring(i, space));
            String message = all.substring(space + 1, space + 1 + length);
            i = space + 1 + length;
            String[] parts = message.split(" ", 3);
            if (parts.length == 3 && parts[1].equals(callbackId) && index-- == 0) {
                return parts[0] + " " + parts[2];
            }
        }
        return null;
    }
}
