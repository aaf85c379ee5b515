/*
 * Covers G and the page activities. It checks G's answers before and after init, and how a plain
 * page loads its URL, takes its title and stops a slow load. It also checks how the inner bridge
 * opens pages, returns results and writes to the debug bar, and how lifecycle events and MESSAGE
 * broadcasts reach page script as javascript: URLs. Results are read from the last URL each
 * TestWebView loaded, so every check follows straight after the call that produced it.
 */
package com.torlavik.apk_framework;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlavik.apk_framework.base.BaseActivity;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.h5.InnerBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends PageTestBase {

    @Test
    public void gAnswersNothingBeforeInitAndTheConfigAfter() throws Exception {
        // Clears G's private flag by reflection to see G as it is before init. G.init later in the
        // test sets it again.
        Field inited = G.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
        assertNull(G.getAppName());
        assertNull(G.getContext());
        assertNull(G.getConfig());
        assertNull(G.getDebugHomeUrl());
        assertNull(G.getInnerH5Activity());
        assertFalse(G.showDebugBar());
        // Before init the package prefix is null, so the action name reads "null.MESSAGE". After
        // init it carries the app's package.
        assertEquals("null.MESSAGE", G.getPacketName("MESSAGE"));

        G.init(app, config);
        assertEquals("TestApp", G.getAppName());
        assertSame(Page.class, G.getInnerH5Activity());
        assertSame(WebPage.class, G.getNormalH5Activity());
        assertSame(Home.class, G.getHomeActivityClass());
        assertEquals("com.torlavik.apk_framework.MESSAGE", G.getPacketName("MESSAGE"));
    }

    @Test
    public void plainPageLoadsItsUrlTakesItsTitleAndStopsASlowLoad() throws Exception {
        // BaseActivity.open starts the plain page class from Config, carrying the URL and the data
        // as extras.
        BaseActivity.open(page(), "标题", "https://example.test/a?x=1", "d");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPage.class.getName(), intent.getComponent().getClassName());
        WebPage web = Robolectric.buildActivity(WebPage.class, intent).setup().get();
        assertEquals("https://example.test/a?x=1", lastUrl(web));
        assertEquals("d", web.getData());

        // The chrome client copies a received title onto the activity.
        shadowOf(web.getWebView()).getWebChromeClient().onReceivedTitle(web.getWebView(), "Page title");
        assertEquals("Page title", web.getTitle());

        TestWebView view = (TestWebView) web.getWebView();
        // A page still below 100% is stopped. The test waits 3.3 s after onPageStarted and then
        // lets the main looper run the stop. finishedPageIsNotStopped checks the same flow at
        // 100%.
        view.progress = 50;
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.test/a", null);
        Thread.sleep(3300);
        waitFor(() -> view.stopped);

        web.setBarColor("#FF0000");
        assertEquals(Color.RED, web.getWindow().getStatusBarColor());

        config.setHomeActivityClass(Home.class, "file:///android_asset/debug.html");
        WebPage debug = Robolectric.buildActivity(WebPage.class, intent).setup().get();
        // With a debug home URL set, the page's URL gains an rm parameter of ten capitals or
        // digits. It is joined with "&" because the URL already has a query.
        assertTrue(lastUrl(debug), lastUrl(debug).matches("https://example\\.test/a\\?x=1&rm=[A-Z0-9]{10}"));
    }

    @Test
    public void finishedPageIsNotStopped() throws Exception {
        WebPage web = open(WebPage.class, "https://example.test/");
        TestWebView view = (TestWebView) web.getWebView();
        view.progress = 100;
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.test/", null);
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.stopped);
    }

    @Test
    public void bridgeOpensPagesAndHandsBackResults() {
        Page page = page();
        InnerBridge bridge = bridge(page);
        bridge.open("T", "file:///android_asset/b.html", "d1");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Page.class.getName(), opened.getComponent().getClassName());
        assertEquals("file:///android_asset/b.html", opened.getStringExtra("url"));
        assertEquals("d1", opened.getStringExtra("data"));

        // The request code travels through to script. The child's back(3) finishes it with result
        // code 3, and delivering that result to the parent loads onActivityResult(7,3).
        bridge.openForResult(7, "T2", "file:///android_asset/c.html", "d2");
        ShadowActivity.IntentForResult forResult = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals("d2", forResult.intent.getStringExtra("data"));
        Page child = Robolectric.buildActivity(Page.class, forResult.intent).setup().get();
        assertEquals("d2", bridge(child).getData());
        bridge(child).back(3);
        assertTrue(child.isFinishing());
        assertEquals(3, shadowOf(child).getResultCode());
        shadowOf(page).receiveResult(forResult.intent, 3, null);
        assertEquals("javascript: onActivityResult(7,3);", lastUrl(page));

        bridge.jumpHome("H", "file:///android_asset/home.html", "d3");
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home is started with CLEAR_TOP, so the activities above an existing home are cleared.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("file:///android_asset/home.html", home.getStringExtra("url"));

        bridge.setData("x");
        assertEquals("x", bridge.getData());

        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        // Without the debug bar, a log line adds nothing and content holds only the WebView. Once
        // the bar is on, a TextView is added as the second child and each line is appended with a
        // newline.
        bridge.log("hidden line");
        assertEquals(1, content.getChildCount());
        config.showDebugBar(true);
        bridge.log("line 1");
        bridge.log("line 2");
        TextView bar = (TextView) content.getChildAt(1);
        assertEquals("line 1\nline 2\n", bar.getText().toString());

        bridge.closeActivity();
        assertTrue(page.isFinishing());
    }

    @Test
    public void noticesAndLifecycleReachThePage() throws Exception {
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class,
                new Intent(app, Page.class).putExtra("url", "file:///android_asset/index.html")).create();
        Page page = controller.get();
        assertEquals("file:///android_asset/index.html", lastUrl(page));
        controller.start();
        assertEquals("javascript: onStart();", lastUrl(page));
        controller.resume();
        assertEquals("javascript: onResume();", lastUrl(page));

        // The page's receiver hands the broadcast's message to onNotice unchanged.
        app.sendBroadcast(new Intent(G.getPacketName("MESSAGE")).putExtra("message", "{\"command\":\"chat\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: onNotice({\"command\":\"chat\"});", lastUrl(page));

        // The page calls the bridge on its own thread.
        InnerBridge bridge = bridge(page);
        // These calls run on a thread other than the main looper's, where TestWebView.loadUrl
        // throws. The test expects them to be handed to the main looper and to run there in call
        // order, so onStart is the last URL loaded.
        Thread pageThread = new Thread(() -> {
            bridge.onResume();
            bridge.onStart();
        });
        pageThread.start();
        pageThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: onStart();", lastUrl(page));

        controller.pause().stop().destroy();
        // Destroying the page must unregister its MESSAGE receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(G.getPacketName("MESSAGE"))).isEmpty());
    }

    @Test
    public void plainPageWithoutAWebViewGoesThroughItsLife() {
        // NoWebView has no WebView, so every lifecycle step from setup to destroy must cope with a
        // null one.
        assertTrue(Robolectric.buildActivity(NoWebView.class).setup().pause().stop().destroy().get().isDestroyed());
    }
}
