/*
 * request turns name-value pairs into a form body and passes it to requestWithBody, which calls
 * onStart on the caller's thread and runs the client on a new thread. run resolves the address,
 * sends, reads the reply and then calls onSuccess or onFailure from that thread. resolve and
 * readAll are also used by ImageDownloader.
 */
package com.renrolix.sdk;

import com.renrolix.sdk.callback.Yx3xSDKCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request, sent off the calling thread: a POST when it has a body, else a GET. onSuccess
 * gets {"content": body}; onFailure gets {"result", "msg", "content"}, result being the HTTP
 * status or -5000 when the network failed.
 */
public class HttpClient implements Runnable {
    private final String url;
    private final String body;
    private final Yx3xSDKCallback callback;

    /**
     * Private, so every client is made and started through requestWithBody; the three fields are
     * fixed for its single run.
     */
    private HttpClient(String url, String body, Yx3xSDKCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    /**
     * A null params list gives a null body and so a GET; a non-null list, even an empty one, gives
     * a POST. Names and values are URL-encoded as UTF-8, e.g. [(user, "a b"), (id, "7")] becomes
     * "user=a+b&id=7".
     */
    public static HttpClient request(String url, List<BasicNameValuePair> params, Yx3xSDKCallback callback) {
        String body = null;
        if (params != null) {
            StringBuilder form = new StringBuilder();
            for (BasicNameValuePair pair : params) {
                // Puts & only between pairs, never before the first one.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(pair.getValue()), StandardCharsets.UTF_8));
            }
            body = form.toString();
        }
        return requestWithBody(url, body, callback);
    }

    public static HttpClient requestWithBody(String url, String body, Yx3xSDKCallback callback) {
        HttpClient client = new HttpClient(url, body, callback);
        // onStart runs here on the caller's thread before the worker starts, so it always comes
        // before the result callback.
        callback.onStart();
        new Thread(client).start();
        return client;
    }

    /** The address a request goes to: a fixed *.gamesdk.example one goes to GlobalConfig.serverAddress when set. */
    static String resolve(String url) {
        if (GlobalConfig.serverAddress == null) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]*\\.gamesdk\\.example", GlobalConfig.serverAddress);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream, which getErrorStream can return when there is no error body, gives an
        // empty array.
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }

    @Override
    public void run() {
        JSONObject response = new JSONObject();
        boolean success = false;
        try {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
                // Connect and read each wait at most 10 seconds; a timeout is an IOException and
                // so ends as -5000.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (body != null) {
                    conn.setDoOutput(true);
                    // Setting doOutput makes HttpURLConnection send a POST; the header has to be
                    // set before the output stream is opened.
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                // The request is actually sent here, and the call blocks until the status line
                // arrives.
                int status = conn.getResponseCode();
                // HttpURLConnection throws from getInputStream on 4xx and 5xx, so those bodies are
                // read from the error stream.
                String content = new String(readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream()),
                        StandardCharsets.UTF_8);
                response.put("content", content);
                // Only 200 counts as success: a 201 or a 404 goes to onFailure with result set to
                // that status and its body still in content.
                success = status == HttpURLConnection.HTTP_OK;
                if (!success) {
                    response.put("result", status).put("msg", conn.getResponseMessage());
                }
            } catch (IOException e) {
                // Any I/O failure, from connecting to reading, overwrites result, msg and content:
                // -5000, a fixed message followed by the exception, and empty content.
                response.put("result", -5000).put("msg", "请求失败：网络操作出错 " + e).put("content", "");
            }
        } catch (JSONException e) {
            // JSONObject.put declares JSONException; it is rethrown unchecked, and then no
            // callback runs.
            throw new IllegalStateException(e);
        }
        // Both callbacks run on the worker thread, not on the thread that called request.
        if (success) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(response);
        }
    }
}
