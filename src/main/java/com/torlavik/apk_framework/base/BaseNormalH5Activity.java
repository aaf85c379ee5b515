/*
 * Hosts a web page inside an activity: onCreate reads the title, url and data extras, lets the
 * subclass build its layout and return its WebView, and settingWebView configures that view and
 * loads the address from getUrl. Each page start arms a three-second Timer whose task posts a
 * message to WebViewTimeoutHandle, which stops loading if progress has not reached 100. The
 * lifecycle methods forward resume and pause to the WebView, and onDestroy cancels the timer,
 * drops queued messages and destroys the view.
 */
package com.torlavik.apk_framework.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.h5.H5Bridge;
import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.lib.ValidateType;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseNormalH5Activity extends BaseActivity {
    private WebView webView;
    private String mWebUrl;
    private String mWebTitle;
    private String mData;
    protected H5Bridge bridge;
    private Timer timer;
    private WebViewTimeoutHandle timeoutHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mWebTitle = intent.getStringExtra("title");
        mWebUrl = intent.getStringExtra("url");
        if (mWebUrl != null) {
            int pos = mWebUrl.lastIndexOf("file:///");
            if (pos > 0)
                mWebUrl = mWebUrl.substring(pos);
        }
        mData = intent.getStringExtra("data");
        // initLayout runs before initWebView so the subclass can set its content view first and
        // then look up the WebView inside it.
        initLayout();
        webView = initWebView();
        // A subclass may return null from initWebView; then no timeout handler or settings are set
        // up, and onResume, onPause and onDestroy leave the WebView out.
        if (webView != null) {
            timeoutHandle = new WebViewTimeoutHandle();
            settingWebView();
        }
    }

    /**
     * Returns an empty string when ValidateType.NULL finds the url empty; while G has a debug home
     * url, it appends an rm parameter from Tools.random(10), joined with & when a query already
     * exists (page.html?a=1 becomes page.html?a=1&rm=...) and with ? otherwise.
     */
    protected String getUrl() {
        return ValidateType.NULL.check(mWebUrl) ? "" : (G.getDebugHomeUrl() == null ? mWebUrl : (mWebUrl.contains("?") ? mWebUrl + "&rm=" + Tools.random(10) : mWebUrl + "?rm=" + Tools.random(10)));
    }

    protected String getWebTitle() {
        return mWebTitle;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract WebView initWebView();

    protected abstract void initLayout();

    /**
     * The URL load at the end relies on onCreate having read mWebUrl from the intent before
     * calling this.
     */
    protected void settingWebView() {
        if (webView != null) {
            bridge = new H5Bridge(this);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setAllowFileAccess(false);
            settings.setAppCacheEnabled(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setDomStorageEnabled(true);
            settings.setTextZoom(100);
            final Activity activity = this;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each page start replaces the previous page's timer, which is cancelled first.
                    if (timer != null)
                        timer.cancel();
                    timer = new Timer();
                    // The task runs on the Timer thread, so it only posts a message; the handler
                    // was built in onCreate on the main thread, and handleMessage touches the
                    // WebView there.
                    final TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (!activity.isDestroyed()) {
                                Message msg = new Message();
                                timeoutHandle.sendMessage(msg);
                                // The timer has no more work after this single run, so it is
                                // cancelled and purged, which ends its thread.
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                        }
                    };
                    timer.schedule(timerTask, 3 * 1000);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The timer is not cancelled when a page finishes; the handler's progress
                    // check leaves a fully loaded page alone.
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    setTitle(title);
                }
            });
            webView.loadUrl(getUrl());
        }
    }

    /**
     * Only API 21 and above recolour the status bar; colorStr must be a form Color.parseColor
     * accepts, or it throws IllegalArgumentException.
     */
    public void setBarColor(String colorStr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(colorStr));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        if (webView != null)
            webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending timeout and drops a posted one, so neither reaches a destroyed WebView.
        if (timer != null)
            timer.cancel();
        if (webView != null) {
            // timeoutHandle exists only when webView does, so this call sits inside the same null
            // check.
            timeoutHandle.removeCallbacksAndMessages(null);
            webView.destroy();
        }
        super.onDestroy();
    }

    // Stops loading when the page has not finished within the timeout
    class WebViewTimeoutHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getProgress runs from 0 to 100, so any value below 100 means the page is still
            // loading when the three seconds end.
            if (webView.getProgress() <  100 ) {
                webView.stopLoading();
            }
        }
    }
}
