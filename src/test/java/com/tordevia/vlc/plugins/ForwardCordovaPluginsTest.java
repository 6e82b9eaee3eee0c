/*
 * Tests the TwoDimensionScanner action of ForwardCordovaPlugins through CordovaHost. exec starts
 * ScanTwoDimenCodeActivity for a result, and the test runs that activity by hand, feeding its
 * camera preview frames or pressing back. The scanner's result is then handed back to the host
 * activity, so the plug-in answers the page's callback: success with the decoded text, or an
 * error.
 */
package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tordevia.vlc.CordovaHost;
import com.tordevia.vlc.ui.ScanTwoDimenCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForwardCordovaPluginsTest {

    @Test
    public void scanningAQrCodeAnswersItsText() throws Exception {
        CordovaHost host = new CordovaHost();
        String cb = host.exec("ForwardCordovaPlugins", "TwoDimensionScanner", "[]");
        Intent scan = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanTwoDimenCodeActivity.class.getName(), scan.getComponent().getClassName());

        ScanTwoDimenCodeActivity scanner = Robolectric.buildActivity(ScanTwoDimenCodeActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // The frame is sized from this preview size: a 640x480 preview gives 640*480*3/2 = 460800
        // bytes, of which the first 307200 are the Y plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21: the Y plane (one byte per pixel) then the interleaved VU plane at half resolution
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        shadowOf(camera).invokePreviewCallback(frame); // a white frame: no code, the scan goes on
        assertFalse(scanner.isFinishing());

        // The QR side equals the preview height, so its rows fit the frame; it is drawn from the
        // top-left corner.
        BitMatrix qr = new QRCodeWriter().encode("hello-123", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Only Y-plane bytes are written, with row y starting at y*width. On a 640-wide
                // frame, module (3,2) lands at 2*640+3 = 1283; dark modules become 0 and light
                // ones 0xff.
                frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        ShadowActivity shadowScanner = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowScanner.getResultCode());
        Intent data = shadowScanner.getResultIntent();
        assertEquals("hello-123", data.getStringExtra("extra_result_string"));
        assertNotNull(data.getParcelableExtra("extra_result_bitmap"));

        // The scanner's result code and data are delivered to the host activity, which lets the
        // plug-in answer the callback that exec left pending.
        shadowOf(host.activity).receiveResult(scan, shadowScanner.getResultCode(), data);
        // S for success, keep flag 0, status 1, then s and the decoded text.
        assertEquals("S01 shello-123", host.result(cb));
    }

    @Test
    public void leavingTheScannerWithoutACodeAnswersAnError() throws Exception {
        CordovaHost host = new CordovaHost();
        String cb = host.exec("ForwardCordovaPlugins", "TwoDimensionScanner", "[]");
        Intent scan = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        ScanTwoDimenCodeActivity scanner = Robolectric.buildActivity(ScanTwoDimenCodeActivity.class, scan).setup().get();
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        // Back leaves no result data, so null goes to the host along with the scanner's result
        // code.
        shadowOf(host.activity).receiveResult(scan, shadowOf(scanner).getResultCode(), null);
        // F for error, keep flag 0, status 9, then the error text as a string.
        assertEquals("F09 s扫描已取消", host.result(cb));
    }
}
