package com.torlavik.apk_framework.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.torlavik.apk_framework.lib.Tools;

import java.util.Map;

/**
 * 支付宝支付: PayTask pays an order string that the app's server signed.
 */
public class Alipay {
    // 支付成功的 resultStatus
    private static final String PAID = "9000";

    private Activity activity;

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    /**
     * PayTask waits for the wallet, so it runs off the UI thread; the user hears the outcome on
     * the UI thread.
     */
    public void pay(final String sn, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // true lets PayTask show its own waiting dialog.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // Only "9000" counts as paid; any other status, or none, shows as not completed.
                final boolean paid = PAID.equals(result.get("resultStatus"));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.showToast(activity, (paid ? "支付成功，订单号：" : "支付未完成，订单号：") + sn);
                    }
                });
            }
        }).start();
    }
}
