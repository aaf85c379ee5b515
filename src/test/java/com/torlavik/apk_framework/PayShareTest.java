package com.torlavik.apk_framework;

import com.torlavik.apk_framework.h5.InnerBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The wallet apps are not on the device here, so the served SDKs answer unpaid. */
public class PayShareTest extends PageTestBase {
    private static final String WEIXIN_ORDER = "{\"appid\":\"wx0\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1500000000\",\"sign\":\"s1\"}";

    @Test
    public void alipayTellsTheUserTheOrderIsNotPaid() throws Exception {
        bridge(page()).toPay(1, "SN1", "app_id=2021000000000000&biz_content=%7B%7D&method=alipay.trade.app.pay&sign=x");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付未完成，订单号：SN1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinPayTellsTheUserWhatIsMissingOrWrong() {
        config.setWxAppId("wx0");
        InnerBridge bridge = bridge(page());
        bridge.toPay(2, "SN2", WEIXIN_ORDER);
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
        bridge.toPay(2, "SN2", "{\"appid\":");
        assertEquals("订单错误", ShadowToast.getTextOfLatestToast());
        bridge.toPay(3, "SN3", WEIXIN_ORDER);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void shareWithoutWeixinTellsTheUser() {
        config.setWxAppId("wx0");
        bridge(page()).shareWechatFriend(0, "标题", "描述", "http://127.0.0.1:9/thumb.png", "http://127.0.0.1:9/page.html");
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
    }
}
