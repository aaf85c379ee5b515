/*
 * Drives the page bridge's payment and WeChat share calls under Robolectric and judges each
 * outcome only by the toasts shown and the activity intents started. Each test builds a page with
 * page() and takes its bridge with bridge(...). The WeChat tests set the app id on the shared
 * config before calling the bridge. The last test makes WeChat look installed by registering a
 * package signed with the signature the SDK itself expects. It then serves a thumbnail over the
 * test server so the share reaches the SDK's request intent, which the test reads back field by
 * field.
 */
package com.torlavik.apk_framework;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.torlavik.apk_framework.h5.InnerBridge;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The wallet apps are not on the device here, so the served SDKs answer unpaid. */
public class PayShareTest extends PageTestBase {
    /**
     * A complete, parseable order JSON. The second test pairs it with a truncated one to tell the
     * missing-app toast apart from the bad-order toast.
     */
    private static final String WEIXIN_ORDER = "{\"appid\":\"wx0\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1500000000\",\"sign\":\"s1\"}";

    @Test
    public void alipayTellsTheUserTheOrderIsNotPaid() throws Exception {
        // The first argument picks the payment kind: 1 here takes a form-encoded order string,
        // while 2 in the next test takes JSON.
        bridge(page()).toPay(1, "SN1", "app_id=2021000000000000&biz_content=%7B%7D&method=alipay.trade.app.pay&sign=x");
        // The answer arrives asynchronously, so the test polls until some toast exists before it
        // checks that the text carries the order number SN1.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付未完成，订单号：SN1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinPayTellsTheUserWhatIsMissingOrWrong() {
        config.setWxAppId("wx0");
        InnerBridge bridge = bridge(page());
        // A valid order with no WeChat package installed ends at the missing-app toast.
        bridge.toPay(2, "SN2", WEIXIN_ORDER);
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Broken JSON gives the order-error toast instead of the missing-app one, so the order is
        // parsed before the install check is made.
        bridge.toPay(2, "SN2", "{\"appid\":");
        assertEquals("订单错误", ShadowToast.getTextOfLatestToast());
        // Kind 3 adds no toast: the count stays at the two shown by the calls above.
        bridge.toPay(3, "SN3", WEIXIN_ORDER);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void shareWithoutWeixinTellsTheUser() {
        config.setWxAppId("wx0");
        // Scene 0 and both URLs are passed, but without the package the share stops at the
        // missing-app toast.
        bridge(page()).shareWechatFriend(0, "标题", "描述", "http://127.0.0.1:9/thumb.png", "http://127.0.0.1:9/page.html");
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat on the device: its package, signed with the certificate that the WeChat SDK checks. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareHandsThePageToWeixin() throws Exception {
        // Reads the signature the SDK compares against from its own static field, so the fake
        // package passes that check without repeating the value here.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        // Registering the package with the shadow package manager is what makes the app see WeChat
        // as present.
        shadowOf(app.getPackageManager()).installPackage(weixin);
        // A detailed picture: its 150x150 thumbnail as PNG is over the 64 KB that WeChat takes.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the noise, and so the PNG size, the same on every run. Random opaque
        // colours leave PNG little to compress.
        Random random = new Random(1);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                picture.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The test server answers the thumbnail request of the second share with these bytes.
        serve(200, png.toByteArray());
        config.setWxAppId("wx0");
        Page page = page();
        // A zero-byte file used as the thumbnail still lets the share go out, only with no
        // thumbData, as the next assertion shows.
        File empty = new File(app.getCacheDir(), "empty.png");
        empty.createNewFile();
        bridge(page).shareWechatFriend(0, "标题", "描述", empty.toURI().toString(), "https://m.example.org/a");
        // Rebuilding SendMessageToWX.Req from the started intent's extras reads back exactly what
        // the SDK packed into it.
        assertNull(new SendMessageToWX.Req(shadowOf(page).getNextStartedActivity().getExtras()).message.thumbData);

        // Scene 1 is mapped to WXSceneTimeline, as checked below, where scene 0 above was a friend
        // share.
        bridge(page).shareWechatFriend(1, "标题", "描述", config.getBaseApiUrl() + "thumb.png", "https://m.example.org/a");

        assertNotEquals("分享失败", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", started.getComponent().getClassName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(started.getExtras());
        assertEquals("标题", req.message.title);
        assertEquals("描述", req.message.description);
        assertEquals("https://m.example.org/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // A width of 150 shows that the 400x300 picture was scaled down before it was packed as
        // the thumbnail.
        assertEquals(150, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
    }
}
