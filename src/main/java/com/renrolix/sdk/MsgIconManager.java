/*
 * Refreshes the cached message icons. fetchMsgIcons asks the server for a list of icon keys and
 * image URLs, and IconCache picks which ones need downloading. downloadIcons fetches those images
 * into Constants.iconCacheDir and records the local path for each key. Failures are only logged,
 * so the cache keeps what it had.
 */
package com.renrolix.sdk;

import com.renrolix.sdk.callback.Yx3xSDKCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgIconManager {
    public static void fetchMsgIcons() {
        HttpClient.request("http://passport.gamesdk.example/index.php/sdkv3/msg_api/resources/", null, new Yx3xSDKCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The reply carries its payload as a JSON string in content, holding result,
                    // msg and data; a missing msg throws before data is read.
                    JSONObject orgData = new JSONObject(response.getString("content"));
                    int status = orgData.getInt("result");
                    String msg = orgData.getString("msg");

                    if (status == 0) {
                        String data = orgData.getString("data");
                        Logger.debug("getMsgIconList============orgData:" + data);
                        if (data != null) {
                            // Data is a JSON array of objects with key and url; a repeated key
                            // keeps the last url.
                            JSONArray j = new JSONArray(data);
                            Map<String, String> iconUrls = new HashMap<String, String>();
                            for (int i = 0; i < j.length(); i++) {
                                JSONObject o = j.getJSONObject(i);
                                iconUrls.put(o.getString("key"), o.getString("url"));
                            }
                            // Only the map IconCache returns is downloaded, and nothing when it is
                            // null or empty.
                            Map<String, String> newIconUrls = IconCache.getInstance().filterNewIcons(iconUrls);
                            if (newIconUrls != null && newIconUrls.size() > 0) {
                                //需要下载新图片
                                downloadIcons(newIconUrls);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("getMsgIconList=====获取消息ICON列表请求解析错误:" + e.toString());
                } catch (Exception e) {
                    Logger.error("getMsgIconList=====获取消息ICON列表请求解析错误2:" + e.toString());
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                // The failure response is parsed only for logging; a missing content field lands
                // in the JSONException branch.
                try {
                    JSONObject orgData = new JSONObject(response.getString("content"));
                    int status = orgData.getInt("result");
                    String msg = orgData.getString("msg");
                    Logger.debug("getMsgIconList============:" + msg + "status:" + status);
                } catch (JSONException e) {
                    Logger.error("getMsgIconList========获取消息ICON列表请求解析错误:" + e.toString());
                }
            }
        });
    }

    private static void downloadIcons(final Map<String, String> icons) {
        // Only the URLs are sent to the downloader, so results come back keyed by URL and are
        // mapped back to keys below.
        List<String> urls = new ArrayList<String>();
        urls.addAll(icons.values());
        ImageDownloader downloader = new ImageDownloader();
        downloader.download(urls, Constants.iconCacheDir, new Yx3xSDKCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                Logger.debug("消息ICON图片加载：" + response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("urls_to_path");
                    Map<String, String> newIcons = new HashMap<String, String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject o = jsonArray.getJSONObject(i);
                        String url = o.getString("url");
                        String path = o.getString("path");
                        // Each returned URL is matched against every key, so keys sharing one URL
                        // all get its path. For example, keys a and b both on url u, with path p,
                        // give a to p and b to p.
                        for (String type : icons.keySet()) {
                            if (url.equals(icons.get(type))) {
                                newIcons.put(type, path);
                            }
                        }
                    }
                    // Both the requested map and the resolved paths go to IconCache; keys whose
                    // URL did not come back are absent from newIcons.
                    IconCache.getInstance().saveIconPaths(icons, newIcons);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                Logger.debug("消息ICON图片加载失败：" + response.toString());
            }
        });
    }
}
