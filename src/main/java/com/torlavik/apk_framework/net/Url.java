/*
 * Holds the base address for server calls and returns it unchanged.
 */
package com.torlavik.apk_framework.net;

public class Url {
    // 服务端接口地址
    private static String apiPath = "file:///android_asset/";

    public static String getApi() {
        return apiPath;
    }
}
