/*
 * Fetches the user's unread message count and an optional text message, reporting them through
 * NewMsgCallback. A result 0 reply calls onDataReady, decrypts data, reports num and stores msec
 * in GlobalConfig.msgMsec. A text message is delivered right away with the cached icon path for
 * its type. If no icon is cached, it is delivered without one while downloadSingleIcon fetches it,
 * and then delivered again with the path. A non-zero result or a transport failure calls
 * onUnavailable.
 */
package com.renrolix.sdk;

import android.text.TextUtils;

import com.renrolix.sdk.callback.Yx3xSDKCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMsgFetcher {
    public interface NewMsgCallback {
        public void onUnavailable();

        public void onCountReceived(int count) ;

        public void onTextMessage(String message, String iconPath, String jumpUrl) ;

        public void onDataReady();
    }

    public static void fetchNewMsg(final NewMsgCallback callback) {
        // The request carries the user parameters from RequestParams, and the reply's data field
        // is encrypted.
        HttpClient.request("https://passport.gamesdk.example/index.php/sdkv3/msg_api/user_msg/",
                RequestParams.getUserParams(), new Yx3xSDKCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                        try {
                            JSONObject orgData = new JSONObject(response.getString("content"));
                            int status = orgData.getInt("result");
                            Logger.debug("getNewMsg============status:" + status);
                            if (status == 0) {
                                // onDataReady fires before decryption and parsing, so a later
                                // parse error is only logged and the callback gets neither the
                                // count nor onUnavailable.
                                callback.onDataReady();
                                String data = orgData.getString("data");
                                data = CryptoUtil.decrypt(data);
                                Logger.debug("getNewMsg============orgData:" + data);
                                if (data != null) {
                                    JSONObject o = new JSONObject(data);
                                    // num and msec are required. text_msg is optional but, when
                                    // present, must hold type, message, img_url and url.
                                    int num = o.getInt("num");
                                    long msec = o.getLong("msec");
                                    callback.onCountReceived(num);
                                    GlobalConfig.msgMsec = msec;
                                    if (o.has("text_msg")) {
                                        JSONObject text_msg_obj = o.getJSONObject("text_msg");
                                        String type = text_msg_obj.getString("type");
                                        String message = text_msg_obj.getString("message");
                                        String img_url = text_msg_obj.getString("img_url");
                                        String url = text_msg_obj.getString("url");

                                        // The icon is looked up by the message type, not by
                                        // img_url, so any cached icon for that type is used.
                                        String imgPath = IconCache.getInstance().getIconPath(type);
                                        Logger.debug("getNewMsg============path:" + imgPath);
                                        if (!TextUtils.isEmpty(imgPath)) {
                                            //有对应图标缓存，直接带图标派发
                                            callback.onTextMessage(message, imgPath, url);
                                        } else {
                                            // The caller may receive the same message twice, first
                                            // with a null icon path and then with the downloaded
                                            // path.
                                            callback.onTextMessage(message, null, url);
                                            //无缓存时先不带图标派发，再下载图标
                                            downloadSingleIcon(type, message, img_url, url, callback);
                                        }
                                    }
                                }
                            } else {
                                // Any non-zero result means no data, so no count or message is
                                // delivered.
                                callback.onUnavailable();
                            }
                        } catch (JSONException e) {
                            Logger.error("getNewMsg=====获取未读消息请求解析错误:" + e.toString());
                        } catch (Exception e) {
                            Logger.error("getNewMsg=====获取未读消息请求解析错误2:" + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        try {
                            // Called before parsing, so the caller is told even when the failure
                            // response cannot be read.
                            callback.onUnavailable();
                            JSONObject orgData = new JSONObject(response.getString("content"));
                            int status = orgData.getInt("result");
                            String msg = orgData.getString("msg");
                            Logger.debug("getNewMsg============:" + msg + "status:" + status);
                        } catch (JSONException e) {
                            Logger.error("getNewMsg========获取未读消息请求解析错误:" + e.toString());
                        }
                    }
                });
    }

    /**
     * url is the image to download; jumpUrl is passed through unchanged to the callback.
     */
    private static void downloadSingleIcon(final String type, final String message, final String url, final String jumpUrl, final NewMsgCallback callback) {
        List<String> urls = new ArrayList<String>();
        urls.add(url);
        ImageDownloader downloader = new ImageDownloader();
        downloader.download(urls, Constants.iconCacheDir, new Yx3xSDKCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                Logger.debug("单消息ICON图片加载：" + response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("urls_to_path");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject o = jsonArray.getJSONObject(i);
                        String u = o.getString("url");
                        String path = o.getString("path");
                        // Each downloaded URL is cached under the message type, and the message is
                        // delivered again with that path. On download failure only a log line is
                        // written, and the earlier delivery without an icon stands.
                        IconCache.getInstance().saveIconPath(type, u, path);

                        callback.onTextMessage(message, path, jumpUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                Logger.debug("单消息ICON图片加载失败：" + response.toString());
            }
        });
    }
}
