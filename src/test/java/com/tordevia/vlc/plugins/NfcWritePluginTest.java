package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NfcWritePluginTest {

    /**
     * The host can't write a tag: Robolectric's connect() only marks its shadow connected, so
     * Ndef.writeNdefMessage throws "Call connect() first!" (and the mock tag has no tag service to
     * write through); the screen stays with its failure toast and gives no RESULT_OK.
     */
    @Test
    public void writeNfcOpensTheWriterWithTheText() throws Exception {
        CordovaHost host = new CordovaHost();
        shadowOf(host.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        String cb = host.exec("NfcWritePlugin", "WriteNfc", "[\"abc\"]");
        Intent write = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(NfcWriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("abc", write.getStringExtra("text"));

        ActivityController<NfcWriteActivity> writer = Robolectric.buildActivity(NfcWriteActivity.class, write).setup();
        Bundle ndefExtras = new Bundle();
        ndefExtras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[] {6 /* TagTechnology.NDEF */}),
                ClassParameter.from(Bundle[].class, new Bundle[] {ndefExtras}),
                ClassParameter.from(long.class, 0L));
        writer.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));

        assertEquals("写卡失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(writer.get().isFinishing());
        writer.get().onBackPressed(); // leaving without a write: RESULT_CANCELED leaves the call unanswered
        assertEquals(Activity.RESULT_CANCELED, shadowOf(writer.get()).getResultCode());
        shadowOf(host.activity).receiveResult(write, Activity.RESULT_CANCELED, null);
        assertNull(host.result(cb, 500));
    }
}
