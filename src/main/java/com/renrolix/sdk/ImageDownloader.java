/*
 * One new thread fetches the urls one after another in list order, each through
 * HttpClient.resolve, and writes each body to a file in dir. The first failure stops the batch and
 * is reported alone.
 */
package com.renrolix.sdk;

import com.renrolix.sdk.callback.Yx3xSDKCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads images into a folder off the calling thread. onSuccess gets
 * {"urls_to_path":[{"url","path"}]}; onFailure gets {"result", "msg"} of the first that failed.
 */
public class ImageDownloader {
    public void download(final List<String> urls, final String dir, final Yx3xSDKCallback callback) {
        // Runs on the caller's thread before the worker starts.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    try {
                        JSONArray paths = new JSONArray();
                        // The result of mkdirs is ignored; a folder that cannot be made shows up
                        // as the file open's IOException.
                        new File(dir).mkdirs();
                        // An empty list still ends in onSuccess, with an empty urls_to_path array.
                        for (String url : urls) {
                            HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.resolve(url)).openConnection();
                            // Any status but 200 fails the whole batch; files already written stay
                            // on disk but are not reported.
                            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                throw new IOException(url + ": HTTP " + conn.getResponseCode());
                            }
                            File file = new File(dir, new File(new URL(url).getPath()).getName());
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(HttpClient.readAll(conn.getInputStream()));
                            out.close();
                            paths.put(new JSONObject().put("url", url).put("path", file.getPath()));
                        }
                        response.put("urls_to_path", paths);
                    } catch (IOException e) {
                        // The return keeps onSuccess from running after onFailure.
                        callback.onFailure(response.put("result", -5000).put("msg", e.toString()));
                        return;
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onSuccess(response);
            }
        }).start();
    }
}
