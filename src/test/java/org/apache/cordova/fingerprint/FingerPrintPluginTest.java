/*
 * Drives FingerPrintPlugin through CordovaHost with a shadowed fingerprint manager and keyguard. A
 * started check first answers result 5 and keeps its callback; once the shadow reports a match, it
 * answers result 1, and the test reads the two answers in turn. One test shows that a cancel error
 * from an earlier scan does not end a newer check. Another shows that startCheck without hardware
 * answers 2 at once, and that cancelCheck fails.
 */
package org.apache.cordova.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.tordevia.vlc.CordovaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintPluginTest {

    @Test
    public void startCheckMatchesAnEnrolledFingerprint() throws Exception {
        CordovaHost host = new CordovaHost();
        ShadowFingerprintManager fingerprints = enrolledFingerprint(host);

        String cb = host.exec("FingerPrintPlugin", "startCheck", "[]");
        assertEquals("S11 {\"result\":\"5\"}", host.result(cb, 0, 5000));
        // Calls success on the shadow's pending callback, which the plugin turns into its second
        // answer.
        fingerprints.authenticationSucceeds();
        assertEquals("S01 {\"result\":\"1\"}", host.result(cb, 1, 5000));
    }

    @Test
    public void anEarlierScansCancelErrorLeavesANewerCheckRunning() throws Exception {
        CordovaHost host = new CordovaHost();
        ShadowFingerprintManager fingerprints = enrolledFingerprint(host);

        host.exec("FingerPrintPlugin", "startCheck", "[]");
        // The shadow keeps only the latest callback in this static field, so it is taken before
        // the second startCheck replaces it.
        FingerprintManager.AuthenticationCallback first =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        String cb = host.exec("FingerPrintPlugin", "startCheck", "[]");
        assertEquals("S11 {\"result\":\"5\"}", host.result(cb, 0, 5000));
        // the sensor ends the first scan, as a newer one has started
        first.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "canceled");
        fingerprints.authenticationSucceeds();
        assertEquals("S01 {\"result\":\"1\"}", host.result(cb, 1, 5000));
    }

    /** A secured device with its sensor and one enrolled fingerprint. */
    private static ShadowFingerprintManager enrolledFingerprint(CordovaHost host) {
        // Shadow.extract returns the shadow of the same service instance the plugin gets from the
        // activity.
        ShadowFingerprintManager fingerprints = Shadow.extract(host.activity.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Hardware, one enrolled fingerprint and a secure keyguard together are what let the check
        // reach scanning in these tests.
        shadowOf((KeyguardManager) host.activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        return fingerprints;
    }

    @Test
    public void startCheckWithoutHardwareAnswers2AndOtherActionsAnError() throws Exception {
        CordovaHost host = new CordovaHost();
        // Nothing is set up here, so the shadow reports no hardware.
        String cb = host.exec("FingerPrintPlugin", "startCheck", "[]");
        assertEquals("S01 {\"result\":\"2\"}", host.result(cb));
        cb = host.exec("FingerPrintPlugin", "cancelCheck", "[]");
        assertEquals("F09 {\"error\":\"插件调用失败\"}", host.result(cb));
    }
}
