/*
 * Draws a QR code into a bitmap one pixel at a time, compresses it to PNG and wraps the bytes as a
 * base64 data url for an img tag. Empty content and encoding failures both return null.
 */
package com.torlavik.apk_framework.plugins.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torlavik.apk_framework.lib.Debug;
import com.torlavik.apk_framework.lib.ValidateType;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR codes as PNG data urls that a page can put in an img.
 */
public class QRCode {

    /**
     * @return "data:image/png;base64,..." of a width x height code; null for empty content
     */
    public static String encode(String content, int width, int height) {
        // Content flagged by ValidateType.NULL returns null without encoding anything.
        if (ValidateType.NULL.check(content)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets text such as Chinese be stored as bytes that scanners decode back to the
            // same text.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The matrix has exactly the requested width and height, with the code scaled to fit
            // inside it.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: with width 200, the module at x 3, y 2 lands at index
                    // 2*200+3 = 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality value, so 100 changes nothing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            // The pixels are no longer needed once the bytes are in the stream, so the bitmap's
            // memory is freed at once.
            bitmap.recycle();
            // NO_WRAP keeps the base64 on one line; line breaks would not belong inside a data
            // url.
            return "data:image/png;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (WriterException e) {
            // A failed encode gives null, the same as empty content.
            Debug.log(e);
            return null;
        }
    }
}
