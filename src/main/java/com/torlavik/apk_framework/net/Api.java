/*
 * Sends POST requests to the backend through HttpRequest.async, and shows a toast and sends
 * nothing when the network is unavailable. request adds the stored token and a device field to the
 * parameters, then _request builds the URL from the configured base and sends the map url-encoded.
 * upload sends its map as multipart data to the URL it is given.
 */
package com.torlavik.apk_framework.net;

import android.content.Context;
import android.util.Log;

import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Device;
import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.local.SP;

import java.util.HashMap;
import java.util.Map;

public class Api {

    private static void _request(Context context, String api, Map<String, Object> mData, OnHttpRequestListener listener) {
        if (!Device.isNetworkAvailable(context)) {
            Tools.showToast("网络未准备好");
            return;
        }

        // Dots in the api name become path segments: with a base ending in a slash, "user.login"
        // gives base + "user/login.html".
        String url = String.format("%s%s.html", G.getConfig().getBaseApiUrl(), api.replaceAll("\\.", "/"));
        Log.d("api", url);
        HttpRequestData data = new HttpRequestData(url,
                HttpRequestData.POST,
                HttpRequestData.ENC_TYPE_URLENCODE,
                mData);
        HttpRequest.async(context, data, listener);
    }

    public static void upload(Context context, String api, Map<String, Object> mData, OnHttpRequestListener listener) {
        if (!Device.isNetworkAvailable(context)) {
            Tools.showToast("网络未准备好");
            return;
        }

        // Unlike request, upload uses api as the full URL and adds no token or device entry.
        HttpRequestData data = new HttpRequestData(api,
                HttpRequestData.POST,
                HttpRequestData.ENC_TYPE_DATA,
                mData);
        HttpRequest.async(context, data, listener);
    }

    public static void request(Context context, String api, Map<String, Object> mData, OnHttpRequestListener listener) {
        if (mData == null) {
            mData = new HashMap<>();
        }
        // The caller's own map is written into, so these entries stay in it after the call, and an
        // existing token key is replaced.
        mData.put("token", SP.getString("__token__", ""));
        mData.put("device", 1);
        try {
            _request(context, api, mData, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
