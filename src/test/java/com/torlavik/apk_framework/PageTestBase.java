/*
 * Sets up a fresh app for each Robolectric test. G.init gets a Config naming Page as the inner H5
 * activity, WebPage as the plain one and Home as home, along with a connected network and an api
 * base URL that serve can later repoint at a local HttpServer. Subclasses open activities through
 * open or page, reach the JavaScript interface through bridge, and change the device through
 * network and grant. They wait for work from other threads with waitFor. The nested activities
 * give the framework a TestWebView, so a URL loaded off the main thread fails the test.
 */
package com.torlavik.apk_framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.BaseNormalH5Activity;
import com.torlavik.apk_framework.data.Config;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.h5.InnerBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the app: its page activities, G.init with a Config, the device's network and grants, and
 * a loopback HTTP server for the api.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {

    /** The WebView an app gives, recording what the framework does to it. */
    public static class TestWebView extends WebView {
        /**
         * Tests set this to choose the load progress the framework sees, from 0 to 100.
         */
        int progress;
        /**
         * Becomes true once the framework calls stopLoading.
         */
        boolean stopped;

        public TestWebView(Context context) {
            super(context);
        }

        @Override
        public int getProgress() {
            return progress;
        }

        @Override
        public void stopLoading() {
            stopped = true;
        }

        /** As the platform's WebView does, refuses calls from threads other than the UI thread. */
        @Override
        public void loadUrl(String url) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("WebView called on " + Thread.currentThread().getName());
            }
            super.loadUrl(url);
        }
    }

    /**
     * The inner H5 page that tests open. initWebView returns the WebView that initLayout built, so
     * it relies on initLayout having run.
     */
    public static class Page extends BaseInnerH5Activity {
        private WebView webView;

        @Override
        protected void initLayout() {
            webView = new TestWebView(this);
            setContentView(webView);
        }

        @Override
        protected WebView initWebView() {
            return webView;
        }
    }

    /**
     * A separate class, so tests can tell a home start from an ordinary page start by the
     * component name.
     */
    public static class Home extends Page {
    }

    /**
     * A plain page with no WebView, for checking that the framework copes with initWebView
     * returning null.
     */
    public static class NoWebView extends BaseNormalH5Activity {
        @Override
        protected void initLayout() {
        }

        @Override
        protected WebView initWebView() {
            return null;
        }
    }

    public static class WebPage extends BaseNormalH5Activity {
        private WebView webView;

        @Override
        protected void initLayout() {
            webView = new TestWebView(this);
            setContentView(webView);
        }

        @Override
        protected WebView initWebView() {
            return webView;
        }
    }

    /**
     * Both are replaced for every test in setUpApp. Tests change config to alter what G and the
     * pages see.
     */
    protected Application app;
    protected Config config;
    private HttpServer server;
    /**
     * Volatile because the HTTP handler writes these on the server's thread while the test thread
     * reads them. They hold only the latest request.
     */
    protected volatile String requestPath;
    protected volatile String requestType;
    protected volatile String requestBody;

    @Before
    public void setUpApp() throws Exception {
        // FileProvider keeps its roots for the process, but each test's device has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        config = new Config("TestApp", Page.class, WebPage.class);
        config.setHomeActivityClass(Home.class);
        // No server is running yet. Tests that need replies call serve, which replaces this URL.
        config.setBaseApiUrl("http://127.0.0.1:9/");
        G.init(app, config);
        // Each test starts online; network(false) takes the active network away.
        network(true);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    protected void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnected means there is no active network at all.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Grants or denies as the device does, for the context and for the package manager. Robolectric's
     * package manager grants the app every permission that it lists, so a denied one is unlisted.
     */
    protected void grant(boolean granted, String... permissions) {
        PackageInfo info = ((ShadowApplicationPackageManager) Shadow.extract(app.getPackageManager()))
                .getInternalMutablePackageInfo(app.getPackageName());
        // Removing and then re-adding keeps each permission listed at most once, whatever grant
        // calls came before.
        List<String> listed = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        for (String permission : permissions) {
            listed.remove(permission);
            if (granted) {
                listed.add(permission);
                shadowOf(app).grantPermissions(permission);
            } else {
                shadowOf(app).denyPermissions(permission);
            }
        }
        info.requestedPermissions = listed.toArray(new String[0]);
        // The flags array runs parallel to the old list. It is dropped so it cannot be read
        // against the new list, which may have a different length.
        info.requestedPermissionsFlags = null;
    }

    protected <T extends Activity> T open(Class<T> cls, String url) {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // page has already loaded its URL when this returns.
        return Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("url", url)).setup().get();
    }

    protected Page page() {
        return open(Page.class, "file:///android_asset/index.html");
    }

    protected static InnerBridge bridge(BaseInnerH5Activity page) {
        // Returns the object the page registered on its WebView under BRIDGE_NAME.
        return (InnerBridge) shadowOf(page.getWebView()).getJavascriptInterface(BaseInnerH5Activity.BRIDGE_NAME);
    }

    protected static String lastUrl(BaseNormalH5Activity page) {
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds, each an idle plus a 20 ms sleep, wait at least 10 s before failing. Idling
        // before each check lets posted work run before the condition is tested.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts the api server, which records each request and answers with status and reply. */
    protected void serve(final int status, final String reply) throws Exception {
        serve(status, reply.getBytes(StandardCharsets.UTF_8));
    }

    protected void serve(final int status, final byte[] bytes) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request is read to its end, then recorded, then answered with the fixed status and
        // reply.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            requestType = exchange.getRequestHeaders().getFirst("Content-Type");
            // ISO-8859-1 maps each byte to one char, so binary bodies come through byte for byte.
            requestBody = body.toString("ISO-8859-1");
            requestPath = exchange.getRequestURI().getPath();
            // Sends the reply length up front. A reply of zero bytes passes 0, which HttpServer
            // treats as a chunked response.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Points the api at the free port the server received, so serve must be called before the
        // request it should answer.
        config.setBaseApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
