/*
 * Writes the text from the "text" extra to the next NDEF-capable tag that is held to the device.
 * On success it closes with RESULT_OK and returns the text as "result". On failure it stays open
 * for another try.
 */
package com.tordevia.vlc.ui;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evmeren.slsd.hzh.R;

/**
 * 写卡: writes the "text" extra to the next NFC tag as an NDEF text record, then ends with
 * RESULT_OK and that text as extra "result".
 */
public class NfcWriteActivity extends NfcForegroundActivity {
    private static final String TAG = NfcWriteActivity.class.getSimpleName();

    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_write);
        // Read once here, so every later tag gets this same text.
        text = getIntent().getStringExtra("text");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Tags without NDEF support are ignored, and the screen keeps waiting for another tag.
        Ndef ndef = tag == null ? null : Ndef.get(tag);
        if (ndef == null) {
            return;
        }
        try {
            ndef.connect();
            // With a null language code, createTextRecord uses the language of the default locale.
            ndef.writeNdefMessage(new NdefMessage(NdefRecord.createTextRecord(null, text)));
            ndef.close();
        } catch (Exception e) {
            Log.e(TAG, "writing the tag failed", e);
            // The screen stays open after a failure, so the user can hold the tag to the device
            // again.
            Toast.makeText(this, "写卡失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
