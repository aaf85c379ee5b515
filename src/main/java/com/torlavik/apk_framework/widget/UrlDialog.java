/*
 * Dialog that loads a page into a WebView while its window is shown at reduced opacity.
 */
package com.torlavik.apk_framework.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.torlavik.apk_framework.R;

public class UrlDialog extends android.app.Dialog {
    
    private String url;

    public UrlDialog(Context context) {
        super(context);
    }

    /**
     * This must be called before the dialog is first shown, because the URL is read only in
     * onCreate.
     */
    public void setUrl(String _url) {
        url = _url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_url);
        // 设置透明度为0.3

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha applies to the whole window, web content included.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        WebView webView = (WebView) findViewById(R.id.webview_h5);
        webView.loadUrl(url);
    }

}
