/*
 * Checks, in order, API level 23 or higher, FingerprintManager availability, hardware, a secure
 * keyguard and enrolled fingerprints. The first check that fails is reported through the listener
 * and no scan starts. Otherwise it reports onAuthenticationStart, starts authenticate with a new
 * CancellationSignal kept in a static field, and forwards the platform callbacks. cancel() acts on
 * that stored signal.
 */
package org.apache.cordova.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * 指纹识别工具类
 *
 */
public class FingerPrintUtil {

	/**
	 * Holds only the signal of the most recent authenticate call, and cancel() acts on that one; an
	 * earlier scan's error is not passed on once a newer scan has started.
	 */
	public static CancellationSignal cancellationSignal;
	
	public static void callFingerPrint(Context mContext, final OnCallBackListener listener) throws Exception {
		FingerprintManager fingerprintManager = null;
		// getSystemService(Class) needs API 23. A thrown exception leaves the manager null, which
		// is then treated as no support.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				fingerprintManager = mContext.getSystemService(FingerprintManager.class);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// The SDK test comes first so isHardwareDetected is never called on older devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
			if (listener != null) {
				listener.onSupportFailed();
			}
		} else {
			 KeyguardManager keyguardManager = null;  
			try {
				 keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			}catch (Exception e){
				e.printStackTrace();
			}
			 if(!keyguardManager.isKeyguardSecure()) {
				 if (listener != null) {
					listener.onInsecurity();
				}
				 return ;
			 }
			 
			 if (!fingerprintManager.hasEnrolledFingerprints()) {
					// This happens when no fingerprints are registered.
					if (listener != null) {
						listener.onEnrollFailed();
					}
					return ;
				}

			// Start is reported before authenticate is called.
			if (listener != null) {
				listener.onAuthenticationStart();
			}
			// The local copy lets the error callback tell whether a newer scan has since replaced
			// the field.
			final CancellationSignal signal = cancellationSignal = new CancellationSignal();
			fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
				@Override
				public void onAuthenticationError(int errMsgId, CharSequence errString) {
					// Drops errors from a superseded scan. For example, if scan A is followed by
					// scan B, the field holds B's signal, so errors from A are ignored. The other
					// three callbacks have no such check.
					if (listener != null && signal == cancellationSignal) {
						listener.onAuthenticationError(errMsgId, errString);
					}
				}

				@Override
				public void onAuthenticationFailed() {
					if (listener != null) {
						listener.onAuthenticationFailed();
					}
				}

				@Override
				public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
					if (listener != null) {
						listener.onAuthenticationHelp(helpMsgId, helpString);
					}
				}

				@Override
				public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
					if (listener != null) {
						listener.onAuthenticationSucceeded(result);
					}
				}
			}, null);
		}
	}

	/**
	 * onSupportFailed, onInsecurity and onEnrollFailed end the call before any scan. The remaining
	 * callbacks follow onAuthenticationStart.
	 */
	public interface OnCallBackListener {
		void onSupportFailed();
		void onInsecurity();
		void onEnrollFailed();
		void onAuthenticationStart();
		void onAuthenticationError(int errMsgId, CharSequence errString);
		void onAuthenticationFailed();
		void onAuthenticationHelp(int helpMsgId, CharSequence helpString);
		void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);
	}

	/**
	 * Does nothing if no scan has started. The field is not cleared afterwards.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void cancel(){
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
		}
	}
}
