/*
 * Holds two distinct integer request codes, one for scanning and one for the photo album.
 */
package com.torlavik.apk_framework.data;

public class Constant {
    //扫一扫
    public static final int REQUEST_CODE_SCAN = 500;
    //相册
    public static final int REQUEST_CODE_PHOTO = 501;
}
