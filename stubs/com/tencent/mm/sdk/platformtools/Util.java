package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in, written for this project, for the one member of the old WeChat SDK's Util that
 * InnerBridge.shareWechatFriend calls; no served artifact holds that class.
 */
public class Util {

    /**
     * The bitmap's bytes, compressed as JPEG: WeChat takes thumbnails up to 64 KB, which a 150x150
     * thumbnail as PNG can pass. The bitmap is recycled when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
