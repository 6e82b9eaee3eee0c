/*
 * Checks that NfcWritePlugin's WriteNfc call writes its text onto a tag through NfcWriteActivity
 * and answers with that text. A custom Ndef shadow replaces the tag I/O: it records the message
 * written and rejects writes unless the technology is connected, so a passing test also shows the
 * activity connects before writing. The test builds a mock tag offering only NDEF and delivers it
 * as a discovered-tag intent. It then decodes the written text record and passes the activity's
 * result back to the host to reach the plugin's answer.
 */
package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;

import com.tordevia.vlc.CordovaHost;
import com.tordevia.vlc.ui.NfcWriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcWritePluginTest.ShadowNdef.class)
public class NfcWritePluginTest {

    /** The tag, the host's device: keeps what is written to it while connected. */
    @Implements(Ndef.class)
    public static class ShadowNdef extends ShadowBasicTagTechnology {
        /**
         * Static because the Ndef object, and so its shadow, is created inside the activity where
         * the test has no handle on it; the test reads this field after the write.
         */
        static NdefMessage written;

        @Implementation
        protected void writeNdefMessage(NdefMessage message) {
            // isConnected comes from ShadowBasicTagTechnology, which tracks connect and close, so
            // writing without connecting first fails the test.
            if (!isConnected()) {
                throw new IllegalStateException("Call connect() first!");
            }
            written = message;
        }
    }

    @Test
    public void writeNfcWritesTheTextToTheTagAndAnswersIt() throws Exception {
        CordovaHost host = new CordovaHost();
        shadowOf(host.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        String cb = host.exec("NfcWritePlugin", "WriteNfc", "[\"abc\"]");
        Intent write = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(NfcWriteActivity.class.getName(), write.getComponent().getClassName());

        ActivityController<NfcWriteActivity> writer = Robolectric.buildActivity(NfcWriteActivity.class, write).setup();
        Bundle ndefExtras = new Bundle();
        // Ndef reads these extras when it is built: a 1024-byte maximum and a read-write card
        // state make the tag writable.
        ndefExtras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        // createMockTag is a hidden static factory on Tag, reached by reflection. Its arguments
        // are the id bytes, the technology list, one extras bundle per technology in the same
        // order, and a long, here 0.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[] {6 /* TagTechnology.NDEF */}),
                ClassParameter.from(Bundle[].class, new Bundle[] {ndefExtras}),
                ClassParameter.from(long.class, 0L));
        // The write happens while this intent is handled, so ShadowNdef.written is set once
        // newIntent returns.
        writer.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));

        NdefRecord[] records = ShadowNdef.written.getRecords();
        assertEquals(1, records.length);
        assertEquals(NdefRecord.TNF_WELL_KNOWN, records[0].getTnf());
        assertArrayEquals(NdefRecord.RTD_TEXT, records[0].getType());
        byte[] payload = records[0].getPayload();
        // The low six bits of the status byte give the language code length. For "en" that is 2,
        // so the text starts at index 3, and "abc" fills bytes 3 to 5 of a six-byte payload.
        int textStart = 1 + (payload[0] & 0x3f); // status byte, then the language code
        assertEquals("abc", new String(payload, textStart, payload.length - textStart, "UTF-8"));
        assertTrue(writer.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(writer.get()).getResultCode());
        Intent result = shadowOf(writer.get()).getResultIntent();
        // The written text also comes back under the "result" extra, and the plugin answers with
        // that.
        assertEquals("abc", result.getStringExtra("result"));
        // Delivered by hand with the original request intent, as in the read test, so the plugin's
        // callback can complete.
        shadowOf(host.activity).receiveResult(write, Activity.RESULT_OK, result);
        assertEquals("S01 sabc", host.result(cb));
    }
}
