/*
 * Checks both directions of QR codes: making one through the page bridge and reading one through
 * the scanner activity. A generated data URL is decoded back to text with ZXing. For scanning,
 * synthetic NV21 preview frames are pushed into the shadow camera, which is taken from the scanner
 * by reflection. The scanner's result intent is then replayed into the page, which must call the
 * JavaScript callback with the text.
 */
package com.torlavik.apk_framework;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torlavik.apk_framework.data.Constant;
import com.torlavik.apk_framework.photo.ActivityScanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QRCodeTest extends PageTestBase {

    @Test
    public void getQRCodeMakesAPngDataUrlThatDecodesBack() throws Exception {
        String url = bridge(page()).getQRCode("some text", 200, 200);
        // getQRCode returns a PNG as a base64 data URL. The prefix is cut off before the bytes are
        // decoded.
        assertTrue(url.startsWith("data:image/png;base64,"));
        byte[] png = Base64.getDecoder().decode(url.substring("data:image/png;base64,".length()));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        // Reads the pixels as packed RGB ints, the form RGBLuminanceSource takes, so QRCodeReader
        // can prove the content survived.
        int[] pixels = image.getRGB(0, 0, 200, 200, null, 0, 200);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals("some text", new QRCodeReader().decode(bitmap).getText());
        // Empty text gives null instead of an image.
        assertNull(bridge(page()).getQRCode("", 200, 200));
    }

    /** A camera preview frame in NV21: a luminance plane, the code black on white, then chroma. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes. For
        // example, 640x480 gives 307200 + 153600 = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Chroma 128 means no colour. The luminance plane is then overwritten with 255, which is
        // white.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        // A null text leaves a blank white frame with no code in it.
        if (text != null) {
            // The code is drawn into the top-left square whose side is the frame's shorter side,
            // e.g. 480 for 640x480, with dark modules set to luminance 0.
            int side = Math.min(width, height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        nv21[y * width + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void scanFromAPageHandsTheTextToItsCallback() throws Exception {
        // Both grants are given so that the bridge goes straight to the scanner instead of asking
        // for permissions.
        grant(true, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Page page = page();
        bridge(page).qrCodeScan("function (text) { show(text); }");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_SCAN, started.requestCode);
        assertEquals(ActivityScanner.class.getName(), started.intent.getComponent().getClassName());

        ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, started.intent).setup().get();
        ShadowSurfaceView surface = shadowOf((SurfaceView) scanner.findViewById(R.id.preview));
        // The fake surface never reports creation by itself, so its callbacks are fired here. This
        // is where the scanner opens the camera and starts the preview.
        for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getFakeSurfaceHolder());
        }
        Field field = ActivityScanner.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        assertTrue(shadowOf(camera).isPreviewing());
        // Frames are built at the preview size so that their luminance plane lines up with what
        // the scanner expects.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame without a code leaves the scanner running.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        assertFalse(scanner.isFinishing());

        // A readable frame makes the scanner finish, release the camera and report RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame("订单 \"SN-42\"", size.width, size.height));
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The decoded text reaches the callback as a JavaScript string literal with its quotes
        // escaped.
        assertEquals("javascript:(function (text) { show(text); })(\"订单 \\\"SN-42\\\"\");", lastUrl(page));
    }
}
