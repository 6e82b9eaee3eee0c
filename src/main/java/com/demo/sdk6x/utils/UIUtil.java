/*
 * Static UI helpers: short toasts, one shared blocking progress dialog, and a readable text for
 * the SDK's last error.
 */
package com.demo.sdk6x.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.hikvision.vmsnetsdk.VMSNetSDK;

public class UIUtil {
    /**
     * At most one dialog is tracked, and showProgressDialog dismisses the previous one first, so
     * none is left on screen without a reference.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context, int resId) {
        cancelProgressDialog();
        // Indeterminate and not cancelable (the last two arguments), so it stays up until
        // cancelProgressDialog is called.
        progressDialog = ProgressDialog.show(context, null, context.getString(resId), true, false);
    }

    public static void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The description of the SDK's last error, with its code.
     */
    public static String getErrorDesc() {
        VMSNetSDK sdk = VMSNetSDK.getInstance();
        // Example: description "timeout" with code 5 gives "timeout(5)".
        return sdk.getLastErrorDesc() + "(" + sdk.getLastErrorCode() + ")";
    }
}
