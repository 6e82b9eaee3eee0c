package com.tordevia.vlc.ui;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.evmeren.slsd.hzh.R;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 读卡: while shown it takes the NFC tags (foreground dispatch); the text of the first NDEF text
 * record read ends it with RESULT_OK and extra "result".
 */
public class NfcActivity extends NfcForegroundActivity {
    private TextView tvNfcText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        tvNfcText = findViewById(R.id.tv_nfctext);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String text = readText(intent);
        if (text == null) {
            return;
        }
        tvNfcText.setText(text);
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }

    /**
     * The text of the first NDEF text record in an NFC intent; null when it has none.
     */
    static String readText(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return null;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                        && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    byte[] payload = record.getPayload();
                    // status byte: bit 7 the encoding (0 UTF-8, 1 UTF-16), bits 0-5 the language code's length
                    Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
                    int languageLength = payload[0] & 0x3f;
                    return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
                }
            }
        }
        return null;
    }
}
