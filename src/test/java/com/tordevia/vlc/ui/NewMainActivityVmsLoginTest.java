/*
 * Checks that starting NewMainActivity logs into the VMS SDK by itself and stores the opened
 * session in TempData.
 */
package com.tordevia.vlc.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.demo.sdk6x.data.TempData;
import com.hikvision.vmsnetsdk.ServInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityVmsLoginTest {

    @Test
    public void startUpLoginKeepsTheVmsSession() throws Exception {
        // Cleared first, so a session left by another test cannot pass the check.
        TempData.getInstance().setLoginData(null);
        Robolectric.buildActivity(NewMainActivity.class).setup();

        // Polls for up to five seconds, idling the main looper so work posted by the login thread
        // runs.
        long deadline = System.currentTimeMillis() + 5000;
        while (TempData.getInstance().getLoginData() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ServInfo servInfo = TempData.getInstance().getLoginData();
        // If the wait timed out, servInfo is null and the test fails here.
        assertNotNull(servInfo.getSessionID());
    }
}
