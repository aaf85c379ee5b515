/*
 * JavaScript bridge for pages shown in an inner H5 activity. Page script calls the annotated
 * methods, which WebView runs on its own bridge thread rather than the UI thread. Those methods
 * either return a value at once (URLs, stored data, device and version details) or hand the
 * request to the activity or a helper library. Results that arrive later, such as an uploaded
 * photo, a scan or a picked date, go back to the page by loading a javascript: URL in the
 * activity's WebView. Work that must touch views or the activity is posted through runOnUiThread.
 */
package com.torlavik.apk_framework.h5;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Toast;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.BaseInterface;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.event.CompleteResult;
import com.torlavik.apk_framework.event.OnEventComplete;
import com.torlavik.apk_framework.lib.Cache;
import com.torlavik.apk_framework.lib.CloseableHandle;
import com.torlavik.apk_framework.lib.Executor;
import com.torlavik.apk_framework.lib.GPS;
import com.torlavik.apk_framework.lib.Permission;
import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.lib.ValidateType;
import com.torlavik.apk_framework.lib.Version;
import com.torlavik.apk_framework.local.SP;
import com.torlavik.apk_framework.map.GaoDe;
import com.torlavik.apk_framework.pay.alipay.Alipay;
import com.torlavik.apk_framework.pay.weixin.WeixinPay;
import com.torlavik.apk_framework.photo.CropType;
import com.torlavik.apk_framework.photo.PhotoFactory;
import com.torlavik.apk_framework.plugins.qrcode.QRCode;
import com.torlavik.apk_framework.widget.Dialog;
import com.torlavik.apk_framework.widget.UrlDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Util;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class InnerBridge extends BaseInterface {

    /**
     * Side length in pixels of the square thumbnail attached to shared pages.
     */
    private static final int THUMB_SIZE = 150;

    private Map<String,String> event = new HashMap<String, String>();

    public InnerBridge(BaseInnerH5Activity activity){
        super(activity);
    }

    @JavascriptInterface
    public void alert(String msg){
        Dialog.alert(this.activity,msg);
    }

    /**
     * True whenever a debug home URL is configured, whatever its value.
     */
    @JavascriptInterface
    public boolean isDebug(){
        return G.getDebugHomeUrl() != null;
    }

    /**
     * Dots in the API name become path separators, so "user.login" yields the base API URL
     * followed by "user/login.html".
     */
    @JavascriptInterface
    public String getApiUrl(String api){
        String s = api.replaceAll("\\.","/");
        return String.format("%s%s.html", G.getConfig().getBaseApiUrl(),s);
    }

    /**
     * Returns the logical density scale factor (1.0 at 160 dpi, 2.0 at 320 dpi), not dots per
     * inch.
     */
    @JavascriptInterface
    public float getDpi(){
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * The listener is installed before PhotoFactory.start so it is already in place when the
     * picked photos' result comes back. A callback that fails the NULL check installs null
     * instead.
     */
    @JavascriptInterface
    public void photoSelect(int nums,int width,int height,final String callback){
        if (!ValidateType.NULL.check(callback)) {
            this.activity.setOnUploadComplete(new OnEventComplete() {
                @Override
                public void complete(CompleteResult result) {
                    // The callback text is wrapped in parentheses and invoked as a function. The
                    // data is JSON-quoted, so with callback "onDone" and data a"b the script is
                    // javascript:(onDone)("a\"b");.
                    String script = String.format("javascript:(%s)(%s);",
                            callback,
                            JSONObject.quote(result.getData()));
                    InnerBridge.this.activity.getWebView().loadUrl(script);
                }
            });
        }else{
            this.activity.setOnUploadComplete(null);
        }
        PhotoFactory.start(this.activity, nums, CropType.BOTH_CROP);
    }

    /**
     * Same flow as photoSelect, but it always requests a single image.
     */
    @JavascriptInterface
    public void photoCrop(int width,int height,final String callback){
        if (!ValidateType.NULL.check(callback)) {
            this.activity.setOnUploadComplete(new OnEventComplete() {
                @Override
                public void complete(CompleteResult result) {
                    String script = String.format("javascript:(%s)(%s);",
                            callback,
                            JSONObject.quote(result.getData()));
                    InnerBridge.this.activity.getWebView().loadUrl(script);
                }
            });
        }else{
            this.activity.setOnUploadComplete(null);
        }
        PhotoFactory.start(this.activity, 1, CropType.BOTH_CROP);
    }

    /**
     * Uses the same upload listener as the photo methods, so the scan result reaches the callback
     * through the same javascript: call.
     */
    @JavascriptInterface
    public void qrCodeScan(final String callback){
        if (!ValidateType.NULL.check(callback)) {
            this.activity.setOnUploadComplete(new OnEventComplete() {
                @Override
                public void complete(CompleteResult result) {
                    String script = String.format("javascript:(%s)(%s);",
                            callback,
                            JSONObject.quote(result.getData()));
                    InnerBridge.this.activity.getWebView().loadUrl(script);
                }
            });
        }else{
            this.activity.setOnUploadComplete(null);
        }
        PhotoFactory.start(this.activity, 1, CropType.SCAN);
    }

    @JavascriptInterface
    public String getQRCode(String content,int width,int height){
        return QRCode.encode(content,width,height);
    }

    /**
     * Posted to the UI thread because the page calls this on the bridge thread.
     */
    @JavascriptInterface
    public void back(final int resultCode){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result must be set before finish so the activity that opened this one
                // receives resultCode.
                InnerBridge.this.activity.setResult(resultCode);
                InnerBridge.this.activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void back(){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InnerBridge.this.activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void barColor(final String color){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InnerBridge.this.activity.setBarColor(color);
            }
        });
    }

    /**
     * The call runs only inside the executor that Permission.execute is given, so a page number
     * such as "12345" becomes the URI tel:12345.
     */
    @JavascriptInterface
    public void telephone(final String number){
        Permission.execute(this.activity, new String[]{
                Manifest.permission.CALL_PHONE
        }, new Executor() {
            @Override
            public void execute() {
                InnerBridge.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        // ACTION_CALL throws a SecurityException without CALL_PHONE, so the
                        // permission is checked again right before the activity starts.
                        if (ActivityCompat.checkSelfPermission(InnerBridge.this.activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            InnerBridge.this.activity.startActivity(intent);
                        }
                    }
                });
            }
        });

    }

    @JavascriptInterface
    public void setData(String data) {
        this.activity.setData(data);
    }

    @JavascriptInterface
    public String getData() {
        return this.activity.getData();
    }

    @JavascriptInterface
    public void openForResult(int requestCode, String title,String url,String data){
        this.activity.openForResult(requestCode, title, url, data);
    }

    @JavascriptInterface
    public void open(String title,String url,String data){
        this.activity.open(title, url, data);
    }

    @JavascriptInterface
    public void jumpHome(String title,String url,String data){
        this.activity.jumpHomeActivity(title, url, data);
    }

    @JavascriptInterface
    public void openDialog(String url){
        UrlDialog dialog = new UrlDialog(this.activity);
        dialog.setUrl(url);
        dialog.show();
    }

    @JavascriptInterface
    public void log(String content){
        this.activity.updateConsoleLogs(content);
    }

    @JavascriptInterface
    public void toast(String msg){
        Tools.showToast(this.activity,msg);
    }

    /**
     * Only Toast.LENGTH_SHORT or Toast.LENGTH_LONG is accepted. Any other showTime shows nothing.
     */
    @JavascriptInterface
    public void toast(String msg,int showTime){
        if (showTime == Toast.LENGTH_LONG || showTime == Toast.LENGTH_SHORT) {
            Toast.makeText(G.getContext(), msg, showTime).show();
        }
    }

    @JavascriptInterface
    public String getLocalData(String key){
        return SP.getString(key);
    }

    @JavascriptInterface
    public void setLocalData(String key,String value){
        SP.set(key, value);
    }

    @JavascriptInterface
    public void removeLocalData(String key){
        SP.remove(key);
    }

    /**
     * Runs the page's own global onStart function, so the page must define it. Otherwise the
     * script fails inside the page.
     */
    @JavascriptInterface
    public void onStart(){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InnerBridge.this.activity.getWebView().loadUrl("javascript: onStart();");
            }
        });
    }

    @JavascriptInterface
    public void onResume(){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InnerBridge.this.activity.getWebView().loadUrl("javascript: onResume();");
            }
        });
    }

    @JavascriptInterface
    public String GPS(){
        return GPS.Build(this.activity).getLocation();
    }

    /**
     * Not exposed to JavaScript, so only native code calls it. The caller must be on the UI
     * thread, since WebView must be used there. content is inserted as a raw expression, so it
     * must be valid script, for example {"id":1} gives onNotice({"id":1}).
     */
    public void onNotice(String content){
        this.activity.getWebView().loadUrl(String.format("javascript: onNotice(%s);", content));
    }

    /**
     * Any exception from the size lookup is swallowed, and the page receives an empty string.
     */
    @JavascriptInterface
    public String getDeviceCacheSize(){
        String cacheSize = "";
        try {
            cacheSize = Cache.getTotalSize(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    @JavascriptInterface
    public void removeLocalDeviceCache(){
        Cache.clearAll(this.activity);
    }

    // Returns the Android ID, not a hardware MAC address
    @JavascriptInterface
    public String getMacAddress(){
        return Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Same as the no-argument back: it finishes without setting a result code.
     */
    @JavascriptInterface
    public void closeActivity(){
        back();
    }

    /**
     * Returns "unknow" when no Version object can be built.
     */
    @JavascriptInterface
    public String getVersion(){
        Version version = Version.build(activity);
        return version == null ? "unknow" : version.getName();
    }

    /**
     * Returns false when no Version object is available. Otherwise it returns whatever
     * updateVersion reports for the given name, code and APK URL.
     */
    @JavascriptInterface
    public boolean checkVersion(boolean mustUpdate,String versionName,int versionCode,String apkUrl){
        boolean result = false;
        Version version = Version.build(this.activity);
        if (version == null) {
            Log.i("VERSION","未找到版本对象");
        }else{
            result = version.updateVersion(mustUpdate, versionName, versionCode, apkUrl);
        }
        return result;
    }

    /**
     * Channel 1 pays through Alipay and channel 2 through WeChat Pay. Any other channel does
     * nothing.
     */
    @JavascriptInterface
    public void toPay(int channel,String sn,String orderInfo){
        if (1 == channel) {
            Alipay alipay = new Alipay(this.activity);
            alipay.pay(sn, orderInfo);
        }else if(2 == channel){
            WeixinPay weixinPay = new WeixinPay(this.activity);
            weixinPay.pay(sn, orderInfo);
        }
    }

    /**
     * Passes two null arguments ahead of the destination latitude and longitude strings.
     */
    @JavascriptInterface
    public void navigate(String dlat,String dlon){
        GaoDe.route(this.activity, null, null, dlat, dlon);
    }

    /**
     * The picked date goes back through the page's global setDate function, which the page must
     * define.
     */
    @JavascriptInterface
    public void showDatePickerDialog(int year,int month,int day){
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                InnerBridge.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = InnerBridge.this.activity.getWebView();
                        // Month follows DatePicker's zero-based numbering, so the third month
                        // arrives as 2. The page should pass month in the same form.
                        webView.loadUrl(String.format("javascript:(setDate)(%d,%d,%d)",year,month,day));
                    }
                });
            }
        }, year, month, day).show();
    }

    /**
     * type 0 shares to a chat session and any other value shares to the timeline. If WeChat is not
     * installed, the method only shows a toast.
     */
    @JavascriptInterface
    public void shareWechatFriend(int type,String title,String desc,String imgUrl,String jumpUrl){
        IWXAPI weixin = WXAPIFactory.createWXAPI(this.activity, G.getWxAppID(),true);
        weixin.registerApp(G.getWxAppID());
        if (!weixin.isWXAppInstalled()){
            Tools.showToast("你还没有安装微信");
        }else{
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = jumpUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            msg.description = desc;
            InputStream in = null;
            // The thumbnail is downloaded on the calling bridge thread. An IOException leaves the
            // message without a thumbnail, but the share still goes ahead.
            try {
                in = new URL(imgUrl).openStream();
                Bitmap bmp = BitmapFactory.decodeStream(in);
                // Content that is not a picture decodes to null; the page is then shared without a thumbnail.
                if (bmp != null) {
                    // Scales to a fixed square, ignoring the aspect ratio. The full-size bitmap is
                    // recycled once the copy exists.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    bmp.recycle();
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CloseableHandle.close(in);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction identifier for this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            boolean result = weixin.sendReq(req);
            // sendReq returning false only means the request was not sent, and the user is told
            // the share failed.
            if (!result) {
                Tools.showToast("分享失败");
            }
        }

    }

}
