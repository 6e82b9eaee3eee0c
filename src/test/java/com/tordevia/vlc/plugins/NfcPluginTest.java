/*
 * Exercises the NFC paths from the page's call to the answer. exec makes the plugin start
 * NfcActivity for a result. The test then builds that activity from the started intent, delivers a
 * discovered NDEF message as a new intent, and feeds the activity's result back to the host
 * activity so the plugin can answer the callback. The NFC system feature is switched on before the
 * read call. The second test cancels both the reader and the writer screens and expects the same
 * failure answer from each plugin.
 */
package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.evmeren.slsd.hzh.R;
import com.tordevia.vlc.CordovaHost;
import com.tordevia.vlc.ui.NfcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NfcPluginTest {

    @Test
    public void readingATagAnswersItsText() throws Exception {
        CordovaHost host = new CordovaHost();
        shadowOf(host.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        String cb = host.exec("NfcPlugin", "readNfc", "[]");
        // getNextStartedActivityForResult pops the intent the plugin started, so each started
        // screen can be taken only once.
        Intent read = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(NfcActivity.class.getName(), read.getComponent().getClassName());

        ActivityController<NfcActivity> reader = Robolectric.buildActivity(NfcActivity.class, read).setup();
        // setup() runs through resume, and by then NfcActivity has enabled foreground dispatch for
        // itself on the adapter, which the shadow reports.
        assertEquals(reader.get(), shadowOf(NfcAdapter.getDefaultAdapter(reader.get())).getEnabledActivity());
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "card-42"));
        // newIntent mimics the system dispatching a tag to the already-running reader, carrying
        // one text record with "card-42".
        reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message}));

        assertEquals("card-42", ((TextView) reader.get().findViewById(R.id.tv_nfctext)).getText().toString());
        assertTrue(reader.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader.get()).getResultCode());
        // The reader's result is not routed back on its own here, so the test delivers it to the
        // host activity, together with the intent of the original request.
        shadowOf(host.activity).receiveResult(read, Activity.RESULT_OK, shadowOf(reader.get()).getResultIntent());
        assertEquals("S01 scard-42", host.result(cb));
    }

    @Test
    public void leavingTheReaderOrWriterWithoutATagAnswersAnError() throws Exception {
        CordovaHost host = new CordovaHost();
        // Each row holds the plugin service, the action and its JSON argument array; the writer
        // gets "abc" to write.
        for (String[] call : new String[][] {{"NfcPlugin", "readNfc", "[]"}, {"NfcWritePlugin", "WriteNfc", "[\"abc\"]"}}) {
            String cb = host.exec(call[0], call[1], call[2]);
            Intent screen = shadowOf(host.activity).getNextStartedActivityForResult().intent;
            // RESULT_CANCELED with no data is what leaving the screen before any tag appears
            // produces.
            shadowOf(host.activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
            assertEquals("F09 s返回数据失败", host.result(cb));
        }
    }
}
