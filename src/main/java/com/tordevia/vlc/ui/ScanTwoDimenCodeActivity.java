/*
 * Scans camera preview frames for a QR code and returns the first one it finds. The camera is
 * opened in onResume and released in onPause. The surface callbacks keep track of the current
 * holder, so the preview is attached whichever comes first, the surface or the camera. Every frame
 * goes to onPreviewFrame; the first successful decode stops further frames, puts the text and a
 * thumbnail in the result, and finishes.
 */
package com.tordevia.vlc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evmeren.slsd.hzh.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: decodes the camera's preview frames; the first QR code found ends the screen with
 * RESULT_OK, its text (extra_result_string) and the frame it was in (extra_result_bitmap).
 */
public class ScanTwoDimenCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = ScanTwoDimenCodeActivity.class.getSimpleName();
    public static final String EXTRA_RESULT_STRING = "extra_result_string";
    public static final String EXTRA_RESULT_BITMAP = "extra_result_bitmap";

    /**
     * One reader is used for every frame and reset after each decode attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_two_dimen_code);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened here and released in onPause, so other apps can use the camera while this screen
        // is hidden.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // When returning from pause the surface already exists, so surfaceCreated will not fire
        // again; the display is attached here instead.
        if (surfaceHolder != null) {
            surfaceCreated(surfaceHolder);
        }
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Remembered so that onResume can attach it to a camera it opens later.
        surfaceHolder = holder;
        // The camera is null while paused; onResume attaches this holder when it opens one.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, "no preview", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that onResume does not attach a surface that has been destroyed.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame (left 0, top 0, full width and height), with no mirroring;
        // only the luminance plane is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no QR code in this frame
        } finally {
            // Runs on both paths, so the reader is clean for the next frame.
            reader.reset();
        }
        // Stops further frames, so the result is delivered only once.
        camera.setPreviewCallback(null);
        // The bitmap is the source's reduced grayscale thumbnail, not the full frame.
        Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_STRING, result.getText());
        intent.putExtra(EXTRA_RESULT_BITMAP, bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }
}
