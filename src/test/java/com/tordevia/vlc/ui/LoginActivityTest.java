/*
 * Drives LoginActivity's login form against the VMS SDK and the shared TempData holder. Each test
 * clears the stored login data and opens a fresh activity. A click with the form as it opens
 * succeeds, a wrong password shows the SDK's error text and code, and empty fields or a missing
 * Wi-Fi MAC address are refused with a toast and leave no session. Login outcomes are posted to
 * the main looper, so waitForToast idles that looper until a toast appears.
 */
package com.tordevia.vlc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.demo.sdk6x.data.TempData;
import com.evmeren.slsd.hzh.R;
import com.hikvision.vmsnetsdk.ServInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void openForm() {
        // TempData is a process-wide singleton; clearing it keeps a session from an earlier test
        // from satisfying the checks here.
        TempData.getInstance().setLoginData(null);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void standInAccountLogsInAndKeepsTheSession() throws Exception {
        // The form's prefilled values are used unchanged, so this relies on them forming an
        // accepted account.
        activity.findViewById(R.id.loginbtn).performClick();

        assertEquals(activity.getString(com.demo.sdk6x.R.string.login_suc_tip), waitForToast());
        // The progress dialog shown during login; by the time the success toast is out it has been
        // dismissed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.demo.sdk6x.R.string.login_process_tip),
                shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        ServInfo servInfo = TempData.getInstance().getLoginData();
        assertNotNull(servInfo.getSessionID());
    }

    @Test
    public void wrongPasswordShowsTheSdkError() throws Exception {
        ((EditText) activity.findViewById(R.id.passwd)).setText("wrong");
        activity.findViewById(R.id.loginbtn).performClick();

        // Built from the SDK's last error description with its code in parentheses: a password
        // that does not match the account table gives code 1002.
        assertEquals("登录失败：用户名或密码错误(1002)", waitForToast());
        assertNull(TempData.getInstance().getLoginData());
    }

    @Test
    public void emptyFieldsOrNoMacAddressAreRefused() {
        EditText server = activity.findViewById(R.id.server_addr_et);
        EditText user = activity.findViewById(R.id.username);
        EditText password = activity.findViewById(R.id.passwd);

        // Each step fixes the previous field, so each click is refused by the next check in order:
        // user name, server address, password, then MAC address.
        user.setText("");
        assertEquals(activity.getString(com.demo.sdk6x.R.string.username_empty_tip), clickLogin());
        user.setText("admin");
        // A single space is refused like an empty field, so the server address is trimmed before
        // the check.
        server.setText(" ");
        assertEquals(activity.getString(com.demo.sdk6x.R.string.serveraddr_empty_tip), clickLogin());
        server.setText("203.0.113.10:444");
        password.setText("");
        assertEquals(activity.getString(com.demo.sdk6x.R.string.password_empty_tip), clickLogin());
        password.setText("<PASSWORD>");
        // A WifiInfo whose MAC is null, installed as the connection info, leaves the activity's
        // MAC lookup empty.
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        assertEquals(activity.getString(com.demo.sdk6x.R.string.macaddr_empty_tip), clickLogin());

        // Runs anything still posted, so the null check below also covers late work from these
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TempData.getInstance().getLoginData());
    }

    /**
     * Reads the toast right after the click, so refusals must be shown synchronously by the click
     * handler.
     */
    private String clickLogin() {
        activity.findViewById(R.id.loginbtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The login thread posts its outcome to the main looper: idle it until a toast comes. */
    private static String waitForToast() throws InterruptedException {
        // Polls every 20 ms for up to five seconds. The test thread is the main looper, so without
        // idle() the posted toast would never be shown.
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
