/*
 * Robolectric tests of Api and HttpRequest against the local server from PageTestBase. serve sets
 * the reply, and requestPath, requestType and requestBody record what reached the server. Listener
 * captures parse and error calls, and waitFor waits until the request thread has delivered. The
 * tests cover form posts, multipart uploads, error codes, a missing network and parseDefault's
 * rules.
 */
package com.torlavik.apk_framework;

import com.torlavik.apk_framework.local.SP;
import com.torlavik.apk_framework.net.Api;
import com.torlavik.apk_framework.net.HttpRequest;
import com.torlavik.apk_framework.net.HttpRequestData;
import com.torlavik.apk_framework.net.OnHttpRequestListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApiTest extends PageTestBase {

    /**
     * The fields are volatile because the request thread writes them while the test thread polls
     * them.
     */
    static class Listener extends OnHttpRequestListener {
        volatile String parsed;
        volatile int code;
        volatile String reason;

        @Override
        public void parse(String json) {
            parsed = json;
        }

        @Override
        public void error(int errorCode, String reason) {
            code = errorCode;
            this.reason = reason;
            // Calling super keeps the base class's error toast, which the tests read back.
            super.error(errorCode, reason);
        }
    }

    @Test
    public void requestPostsTheFieldsTokenAndDeviceToTheDottedPath() throws Exception {
        serve(200, "{\"code\":0}");
        // The token is read from SP under "__token__" and sent as a form field.
        SP.set("__token__", "tok");
        Map<String, Object> data = new HashMap<>();
        data.put("name", "张三");
        Listener listener = new Listener();
        // The dotted name "user.login" becomes the path /user/login.html, as asserted below.
        Api.request(app, "user.login", data, listener);
        waitFor(() -> listener.parsed != null);
        assertEquals("{\"code\":0}", listener.parsed);
        assertEquals("/user/login.html", requestPath);
        assertEquals("application/x-www-form-urlencoded", requestType);
        assertTrue(requestBody, requestBody.contains("token=tok"));
        assertTrue(requestBody.contains("device=1"));
        // The value arrives as percent-encoded UTF-8 bytes.
        assertTrue(requestBody.contains("name=%E5%BC%A0%E4%B8%89"));
    }

    @Test
    public void uploadSendsFilesAsJpegAndValuesAsText() throws Exception {
        serve(200, "{\"code\":0,\"url\":\"/a.jpg\"}");
        File file = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("JPEGDATA".getBytes());
        }
        Map<String, Object> data = new HashMap<>();
        data.put("file", file);
        data.put("note", "hi");
        // An entry with a null value is left out of the body, as the last assertion checks.
        data.put("skip", null);
        Listener listener = new Listener();
        Api.upload(app, apiUrl("upload.html"), data, listener);
        waitFor(() -> listener.parsed != null);
        assertEquals("{\"code\":0,\"url\":\"/a.jpg\"}", listener.parsed);
        assertTrue(requestType.startsWith("multipart/form-data"));
        // A File value becomes a file part named by its key, with the file's name and the
        // image/jpeg type.
        assertTrue(requestBody, requestBody.contains("name=\"file\"; filename=\"pic.jpg\"\r\nContent-Type: image/jpeg"));
        assertTrue(requestBody.contains("JPEGDATA"));
        assertTrue(requestBody.contains("name=\"note\""));
        assertTrue(requestBody.contains("hi"));
        assertFalse(requestBody.contains("skip"));
    }

    private String apiUrl(String path) {
        return config.getBaseApiUrl() + path;
    }

    @Test
    public void errorsReachTheListenerWithTheirCodes() throws Exception {
        serve(500, "boom");
        Listener failed = new Listener();
        // Null data is allowed and sends no extra fields.
        Api.request(app, "a.b", null, failed);
        waitFor(() -> failed.code != 0);
        assertEquals(500, failed.code);
        assertEquals("boom", failed.reason);
        // The base error handler toasts the code and reason joined by a colon.
        assertEquals("500:boom", ShadowToast.getTextOfLatestToast());
        Listener uploadFailed = new Listener();
        Api.upload(app, apiUrl("upload.html"), null, uploadFailed);
        waitFor(() -> uploadFailed.code != 0);
        assertEquals("boom", uploadFailed.reason);

        Listener wrongMethod = new Listener();
        // A method value of 2 is not accepted: the listener gets error 603.
        HttpRequest.async(app, new HttpRequestData(apiUrl("a.html"), 2, HttpRequestData.ENC_TYPE_URLENCODE, null), wrongMethod);
        waitFor(() -> wrongMethod.code != 0);
        assertEquals(603, wrongMethod.code);

        int closedPort;
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so the connection is refused and error 600 follows.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        config.setBaseApiUrl("http://127.0.0.1:" + closedPort + "/");
        Listener refused = new Listener();
        Api.request(app, "a.b", null, refused);
        waitFor(() -> refused.code != 0);
        assertEquals(600, refused.code);
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        serve(200, "{}");
        network(false);
        Listener listener = new Listener();
        Api.request(app, "a.b", null, listener);
        Api.upload(app, apiUrl("upload.html"), null, listener);
        // The pause gives any stray request time to reach the server before the checks.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("网络未准备好", ShadowToast.getTextOfLatestToast());
        // A null path proves neither call reached the server.
        assertNull(requestPath);
        assertNull(listener.parsed);
    }

    @Test
    public void parseDefaultAcceptsCodeZeroAndReportsTheRest() {
        Listener listener = new Listener();
        // Only code 0 passes; a nonzero code goes to error and toasts "code:message", for example
        // "3:bad".
        assertTrue(listener.parseDefault("{\"code\":0}"));
        assertFalse(listener.parseDefault("{\"code\":3,\"message\":\"bad\"}"));
        assertEquals(3, listener.code);
        assertEquals("3:bad", ShadowToast.getTextOfLatestToast());
        // A reply that is not JSON is toasted as it came and counts as a failure.
        assertFalse(listener.parseDefault("<html>oops</html>"));
        assertEquals("<html>oops</html>", ShadowToast.getTextOfLatestToast());
        // An object with no code also fails.
        assertFalse(listener.parseDefault("{}"));
    }
}
