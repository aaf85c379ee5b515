/*
 * Builds WeChat's PayReq from the JSON fields the server prepared, registers the app id with the
 * WeChat SDK and hands the request to the WeChat app. Bad order JSON, a missing WeChat app and a
 * refused send each end in a toast. The payment's outcome is not handled here.
 */
package com.torlavik.apk_framework.pay.weixin;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付: orderInfo is the JSON of WeChat's pay fields, which the app's server made.
 */
public class WeixinPay {
    private Activity activity;

    public WeixinPay(Activity activity) {
        this.activity = activity;
    }

    public void pay(String sn, String orderInfo) {
        PayReq req = new PayReq();
        try {
            // Invalid JSON or any missing key throws JSONException, so nothing is sent and the
            // user sees "订单错误".
            JSONObject json = new JSONObject(orderInfo);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            // The order number travels with the request as extData.
            req.extData = sn;
        } catch (JSONException e) {
            Tools.showToast(activity, "订单错误");
            return;
        }
        // The last argument asks the SDK to check the app's signature.
        IWXAPI weixin = WXAPIFactory.createWXAPI(activity, G.getWxAppID(), true);
        weixin.registerApp(G.getWxAppID());
        if (!weixin.isWXAppInstalled()) {
            Tools.showToast(activity, "你还没有安装微信");
        } else if (!weixin.sendReq(req)) {
            Tools.showToast(activity, "支付失败");
        }
    }
}
