/*
 * Base for screens that take every NFC tag while they are in front: each tag is delivered to the
 * showing instance's onNewIntent. On a device without NFC it shows a toast and finishes. Dispatch
 * is turned on in onResume and off in onPause.
 */
package com.tordevia.vlc.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.Toast;

import com.evmeren.slsd.hzh.R;

/**
 * While shown, it takes the NFC tags (foreground dispatch): each comes to onNewIntent. Without
 * NFC it ends at once.
 */
public abstract class NfcForegroundActivity extends Activity {
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Toast.makeText(this, R.string.no_nfc, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Relaunches this same subclass with SINGLE_TOP, so a tag reaches onNewIntent of the
        // instance on screen instead of opening a new one.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nfcAdapter is null on a device without NFC, the case handled in onCreate.
        if (nfcAdapter != null) {
            // Null filters and tech lists mean every tag is taken while this activity is in front.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        // Dispatch must be turned off while the activity is still in the foreground, so this comes
        // before super.onPause.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }
}
