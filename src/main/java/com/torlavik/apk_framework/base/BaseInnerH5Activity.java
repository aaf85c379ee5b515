/*
 * Runs the app's own H5 pages on top of BaseNormalH5Activity by putting an InnerBridge into the
 * WebView and feeding it lifecycle events, message broadcasts and activity results. settingWebView
 * makes the bridge, and onStart, onResume and the notice receiver all call into it. Pages are
 * opened with pageIntent's title, url and data extras, either plainly or for a result. Photo and
 * scan results go to the listener set through setOnUploadComplete. A chosen photo is first shrunk
 * and uploaded, and any other request code is handed to the page's own onActivityResult script
 * function.
 */
package com.torlavik.apk_framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torlavik.apk_framework.data.Constant;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.event.CompleteResult;
import com.torlavik.apk_framework.event.OnEventComplete;
import com.torlavik.apk_framework.h5.InnerBridge;
import com.torlavik.apk_framework.lib.PictureTools;
import com.torlavik.apk_framework.net.Api;
import com.torlavik.apk_framework.net.OnHttpRequestListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Base screen for the app's own H5 pages: the page reaches an InnerBridge as window.InnerBridge,
 * hears its activity's onStart and onResume, the message service's notices and the results of the
 * pages it opened, and gets back the photo it chose (uploaded) or the code it scanned.
 */
public abstract class BaseInnerH5Activity extends BaseNormalH5Activity {
    /**
     * Page scripts reach the bridge under exactly this name, so changing it breaks every page that
     * calls window.InnerBridge.
     */
    public static final String BRIDGE_NAME = "InnerBridge";

    private InnerBridge innerBridge;
    /**
     * One listener serves both flows: it gets the server's reply to a photo upload and the raw
     * text of a scan.
     */
    private OnEventComplete onUploadComplete;
    /**
     * Made on the first logged line while the debug bar is on, then reused so later lines append
     * to the same view.
     */
    private TextView debugBar;

    /**
     * Each broadcast's "message" extra goes straight to the bridge, which must exist by the time a
     * broadcast arrives.
     */
    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            innerBridge.onNotice(intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action comes from G.getPacketName("MESSAGE"), so only broadcasts sent with that same
        // action reach the page; the matching unregister is in onDestroy.
        registerReceiver(noticeReceiver, new IntentFilter(G.getPacketName("MESSAGE")));
    }

    @Override
    protected void settingWebView() {
        // The bridge is put on before super loads the first page.
        innerBridge = new InnerBridge(this);
        getWebView().addJavascriptInterface(innerBridge, BRIDGE_NAME);
        super.settingWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        innerBridge.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        innerBridge.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; it runs before super so no notice arrives while
        // the activity is being torn down.
        unregisterReceiver(noticeReceiver);
        super.onDestroy();
    }

    public void open(String title, String url, String data) {
        startActivity(pageIntent(this, G.getInnerH5Activity(), title, url, data));
    }

    public void openForResult(int requestCode, String title, String url, String data) {
        // The requestCode comes back in onActivityResult, where codes other than the photo and
        // scan codes are forwarded to the page's script.
        startActivityForResult(pageIntent(this, G.getInnerH5Activity(), title, url, data), requestCode);
    }

    /**
     * Brings the home page to the front with these extras and closes the pages above it.
     */
    public void jumpHomeActivity(String title, String url, String data) {
        Intent intent = pageIntent(this, G.getHomeActivityClass(), title, url, data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Null means a chosen photo is not uploaded.
     */
    public void setOnUploadComplete(OnEventComplete onUploadComplete) {
        this.onUploadComplete = onUploadComplete;
    }

    public void updateConsoleLogs(final String content) {
        // With the debug bar off, the text only goes to logcat under the tag "console".
        if (!G.showDebugBar()) {
            Log.d("console", content);
            return;
        }
        // Views may only be touched on the UI thread and this may be called from another thread,
        // so the work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == debugBar) {
                    debugBar = new TextView(BaseInnerH5Activity.this);
                    // The alpha byte 0xCC is 204 of 255, so the bar is black at about 80% opacity
                    // over the page.
                    debugBar.setBackgroundColor(0xCC000000);
                    debugBar.setTextColor(Color.WHITE);
                    // Laid over the existing content as a full-width bar pinned to the bottom,
                    // growing with each appended line.
                    addContentView(debugBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                }
                debugBar.append(content + "\n");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constant.REQUEST_CODE_PHOTO == requestCode) {
            if (RESULT_OK == resultCode && null != onUploadComplete && null != data) {
                // Needs an OK result, a listener and an intent; the picker's "path" extra is what
                // gets shrunk and uploaded.
                upload(data.getStringExtra("path"), onUploadComplete);
            }
        } else if (Constant.REQUEST_CODE_SCAN == requestCode) {
            if (RESULT_OK == resultCode && null != onUploadComplete) {
                // A scan is not uploaded: the "result" extra, the text ActivityScanner decoded,
                // goes to the listener as it is.
                onUploadComplete.complete(new CompleteResult(data.getStringExtra("result")));
            }
        } else {
            // For example, requestCode 3 with RESULT_OK (-1) runs "javascript:
            // onActivityResult(3,-1);" in the page.
            getWebView().loadUrl(String.format("javascript: onActivityResult(%d,%d);", requestCode, resultCode));
        }
    }

    /**
     * Shrinks the photo into the upload folder and sends it as the part "file"; the server's reply
     * goes to complete.
     */
    private void upload(String path, final OnEventComplete complete) {
        // When zip gives null the upload is dropped and complete is never called.
        String zipPath = PictureTools.zip(this, path);
        if (null == zipPath) {
            return;
        }
        Map<String, Object> mData = new HashMap<>();
        mData.put("file", new File(zipPath));
        // The address comes from the bridge's "upload" api url, and the reply JSON reaches
        // complete unchanged through parse.
        Api.upload(this, innerBridge.getApiUrl("upload"), mData, new OnHttpRequestListener() {
            @Override
            public void parse(String json) {
                complete.complete(new CompleteResult(json));
            }
        });
    }
}
