/*
 * Performs HTTP POST requests and reports each outcome as a Result holding a status code and body
 * text. async checks the network, then runs sync on a new thread through HttpRequestRunnable. That
 * runnable posts the Result to a Handler on the context's main looper, so the listener runs on the
 * main thread. sync chooses by encoding type: url-encoded bodies go through HttpURLConnection and
 * multipart bodies through Apache HttpClient. Failures become the local codes 600 (I/O) and 601
 * (timeout), and 603 is reported when sync returns no Result.
 */
package com.torlavik.apk_framework.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torlavik.apk_framework.lib.CloseableHandle;
import com.torlavik.apk_framework.lib.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

    /**
     * status is the HTTP response code or a local code; html is the response body or an error
     * text.
     */
    public static class Result {
        public int status;
        public String html;
    }

    /**
     * 通过map生成url参数数据，采用url编码
     * @param params
     * @return
     */
    private static StringBuffer getRequestData(Map<String, Object> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        if (params != null) {
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Only values are URL-encoded and keys go in as they are; a null value becomes
                    // the text "null" through string concatenation.
                    stringBuffer.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue()+"", encode))
                            .append("&");
                }
                // Drops the trailing '&': {a=1, b="x y"} gives a=1&b=x+y, in the map's iteration
                // order. With an empty map deleteCharAt(-1) throws, and the catch leaves the
                // buffer empty.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            } catch (Exception e) {
                
                e.printStackTrace();
            }
        }

        // Null params give an empty body.
        return stringBuffer;
    }

    /**
     * 数据多媒体格式请求
     * @param url
     * @param multipartBuilder
     */
    private static Result post(String url, MultipartEntityBuilder multipartBuilder) {
        Result result = new Result();
        result.status = 0;
        result.html = "未知错误";

        HttpClient client = null;
        // 创建HttpClient并设置参数
        try {
            //设置浏览器兼容模式
            multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            client = new DefaultHttpClient();
            //设置超时
            client.getParams().setParameter("http.socket.timeout", 30000);
            //创建请求对象
            HttpPost httpPost = new HttpPost(url);
            HttpEntity entity = multipartBuilder.build();
            //设置请求参数
            httpPost.setEntity(entity);
            // 发送请求,获取响应对象
            HttpResponse httpResponse = client.execute(httpPost);
            // The server's status goes to the listener, so an error reply is reported as one.
            result.status = httpResponse.getStatusLine().getStatusCode();
            result.html = EntityUtils.toString(httpResponse.getEntity());
        } catch (SocketTimeoutException e) {
            // The timeout catch comes before the IOException catch because SocketTimeoutException
            // is a subclass of it; in the other order, timeouts would report 600.
            result.status = 601;
            result.html = "请求超时";
        } catch (IOException e) {
            result.status = 600;
            result.html = "接口错误";
        } finally {
            // A new client is created on each call, and shutting down its connection manager
            // releases its connections.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * urlencode格式的post请求
     * @param url
     * @param data
     */
    private static Result post(String url, byte[] data) {
        // 请求数据含token，不写入日志
        Log.i("Request", url);
        // Status 0 with the unknown-error text remains only if a non-IO exception is caught below
        // before the response code is read. If it is caught after that, the real code stays with
        // this text.
        Result result = new Result();
        result.status = 0;
        result.html = "未知错误";


        StringBuilder buffer = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader in = null;
        try {
            URL dataUrl = new URL(url);
            conn = (HttpURLConnection)dataUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setConnectTimeout(5000); // 连接超时时间
            conn.setReadTimeout(5000); // 读取超时时间
            conn.setDoOutput(true); // 需要输出
            conn.setDoInput(true); // 需要输入
            conn.setRequestMethod("POST"); // 设置POST方式连接
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is the byte count of the already-encoded body.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));

            // 连接，从dataUrl.openConnection()至此的配置必须要在connect之前完成
            conn.setInstanceFollowRedirects(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            result.status = conn.getResponseCode();
            // Only 200 is read from the normal stream; every other code reads the error stream,
            // and its text becomes html.
            if (200 != result.status) {
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "utf-8"));
            } else {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            }
            String line;
            // readLine drops line breaks, so a multi-line body is joined into a single line.
            while (null != (line = in.readLine())) {
                buffer.append(line);
            }
            result.html = buffer.toString();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.status = 601;
            result.html = "网络故障";
        } catch (IOException e) {
            e.printStackTrace();
            result.status = 600;
            result.html = "网络故障";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseableHandle.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 同步请求
     * @param data
     */
    public static Result sync(HttpRequestData data) {
        // result stays null when the method is not POST or the encoding type matches neither
        // constant; async reports that null as error 603.
        Result result = null;
        int method = data.getMethod();
        //POST请求
        if (HttpRequestData.POST == method) {
            //url编码
            if (HttpRequestData.ENC_TYPE_URLENCODE == data.getEncType()) {
                byte[] bytes = getRequestData(data.getData(), "utf-8").toString().getBytes();
                result = post(data.getUrl(), bytes);
            } else if (HttpRequestData.ENC_TYPE_DATA == data.getEncType()) {
                MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
                Map<String, Object> mData = data.getData();
                if (mData != null) {
                    for (Map.Entry<String, Object> entry : mData.entrySet()) {
                        Object obj = entry.getValue();
                        // Null values are skipped in multipart bodies, while the url-encoded path
                        // sends them as the text "null".
                        if (obj == null) {
                            continue;
                        }

                        // Each File is sent as image/jpeg under its own file name, whatever its
                        // actual content.
                        if (obj instanceof File) {
                            File file = (File) obj;
                            multipartEntity.addBinaryBody(entry.getKey(),
                                    file,
                                    ContentType.create("image/jpeg"),
                                    file.getName());
                        }else if (obj instanceof String) {
                            multipartEntity.addTextBody(entry.getKey(),
                                    (String) obj,
                                    ContentType.DEFAULT_TEXT);
                        } else {
                            // Values other than File and String are sent as their string form.
                            multipartEntity.addTextBody(entry.getKey(),
                                    "" + obj,
                                    ContentType.DEFAULT_TEXT);
                        }
                    }
                }
                result = post(data.getUrl(), multipartEntity);
            }
        }
        return result;
    }


    public static void post() {
    }

    /**
     * 异步请求
     * @param context
     * @param data
     * @param onHttpRequestListener
     */
    public static void async(final Context context, final HttpRequestData data, final OnHttpRequestListener onHttpRequestListener) {
        // With no network nothing is sent and the listener is never called.
        if (Device.isNetworkAvailable(context)) {
            // The Handler is bound to the main looper, so handleMessage and the listener callbacks
            // run on the main thread even though the request runs elsewhere.
            Handler mHandle = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (null != onHttpRequestListener) {
                        Result result = (Result) msg.obj;
                        if (null == result) {
                            onHttpRequestListener.error(603, "未实现的请求方式" );
                        } else if (200 == result.status) {
                            onHttpRequestListener.execute(context, result.html);
                        } else {
                            onHttpRequestListener.error(result.status, result.html);
                        }
                    }
                }
            };
            Thread thread = new Thread(new HttpRequestRunnable(mHandle, data));
            thread.start();
        }
    }

    /**
     * Runs sync off the main thread and hands its Result, which may be null, to the Handler as
     * msg.obj.
     */
    public static class HttpRequestRunnable implements Runnable {
        private Handler mHandler;
        private HttpRequestData mData;

        public HttpRequestRunnable(Handler handler, HttpRequestData data) {
            mHandler = handler;
            mData = data;
        }

        @Override
        public void run() {
            Result result = HttpRequest.sync(mData);
            Message msg = mHandler.obtainMessage();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }
}
