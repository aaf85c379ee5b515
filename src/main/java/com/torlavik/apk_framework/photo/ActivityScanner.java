/*
 * Scans QR codes with the camera. The camera is opened when the preview surface is created and
 * released when it is destroyed. Every preview frame is passed to a QRCodeReader, and the first
 * one that decodes sets the text as the "result" extra with RESULT_OK and closes the screen. If
 * the camera cannot be opened, the screen closes with no result set, so the caller sees
 * RESULT_CANCELED.
 */
package com.torlavik.apk_framework.photo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torlavik.apk_framework.R;
import com.torlavik.apk_framework.base.BaseActivity;
import com.torlavik.apk_framework.lib.Debug;

import java.io.IOException;

/**
 * 扫一扫: shows the camera's preview and decodes each frame; the first text found is returned as
 * the "result" extra.
 */
public class ActivityScanner extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    /**
     * One reader serves every frame; it is reset after each failed frame.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open takes the first back-facing camera and throws RuntimeException when it
            // is busy or not allowed, which the catch turns into closing the screen.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Debug.log(e);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface goes away when the screen is hidden, so the camera is freed for others and
        // opened again on the next surfaceCreated.
        releaseCamera();
    }

    /**
     * A frame with no code leaves the scanner open for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame's size must match the preview size, because the frame is read as a width by
        // height luminance plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame, and false means the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // ReaderException covers frames with no code, a bad checksum or an unreadable format.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(Activity.RESULT_OK, intent);
            // Released before finishing so no more frames arrive.
            releaseCamera();
            finish();
        } catch (ReaderException e) {
            reader.reset();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame is delivered while the camera is being
            // stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
