/*
 * Sends a login request and turns the HTTP callback into LoginCallback events. A successful reply
 * is decrypted and checked for a token and username. It may hand back a password to store and may
 * trigger a periodic identity prompt before onLoginSuccess. A non-zero result, a parse error or a
 * transport failure ends in onError instead. onFinish is called first in both the success and the
 * failure path, before any outcome callback.
 */
package com.renrolix.sdk;

import android.text.TextUtils;

import com.renrolix.sdk.callback.Yx3xSDKCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求管理器
 * 解析登录结果并回调
 */
public class LoginRequester {
    /**
     * Receives login events; onFinish comes before the outcome, and onIdentityRequired, when it
     * fires, comes just before onLoginSuccess.
     */
    public interface LoginCallback {
        public void onStart2();

        public void onFinish();

        public void onCancel();

        public void onLoginSuccess(String userId, String token);

        public void onError(int errCode, String errMessage);

        public void onIdentityRequired(boolean isNoticeCheck);

        public void saveCredentials(String userName, String password);
    }

    public static HttpClient request(String url, List params, final LoginCallback callback){
        return HttpClient.request(url, params, new Yx3xSDKCallback() {
            @Override
            public void onStart() {
                callback.onStart2();
            }

            @Override
            public void onSuccess(JSONObject response) {
                callback.onFinish();
                try {
                    JSONObject content = new JSONObject(response.getString("content"));
                    Logger.debug("=========>>>login result:" + content.toString());
                    int errCode = content.getInt("result");
                    switch (errCode){
                        case 0:
                            String data = content.getString("data");

                            // The data field is encrypted and must decrypt to a JSON object
                            // holding token, username and is_identity; a missing key throws
                            // JSONException and ends in onError -6000.
                            data = CryptoUtil.decrypt(data);
                            Logger.debug("orgData===:" + data.length() + " chars");
                            JSONObject loginData = new JSONObject(data);
                            String authToken = loginData.getString("token");
                            String username = loginData.getString("username");
                            // An empty token or username rejects the login with -6000 and skips
                            // onLoginSuccess.
                            if(TextUtils.isEmpty(authToken) || TextUtils.isEmpty(username)){
                                callback.onError(-6000, "登录授权错误，请联系客服人员");
                                return;
                            }
                            if(loginData.has("pwd")){
                                String pwd = loginData.getString("pwd");
                                callback.saveCredentials(username, pwd);
                            }
                            if(loginData.has("rand") && loginData.getInt("rand") == 1){

                            }
                            // For accounts with is_identity 0 the prompt is rate-limited per
                            // username. The first login only records the time, and later logins
                            // prompt again once more than 6 hours have passed. For example, 7
                            // hours is 25200000 ms, above 21600000, so the time is reset and
                            // onIdentityRequired(false) fires.
                            if(loginData.getInt("is_identity") == 0){
                                long lastCheckTime = IconCache.getInstance().getIdentityCheckTime(username);
                                if(-1 == lastCheckTime){
                                    IconCache.getInstance().saveIdentityCheckTime(username);
                                }
                                else {
                                    boolean isCheckTime = false;
                                    //6小时
                                    long interval = 21600000L;
                                    if(lastCheckTime != -1 && System.currentTimeMillis() - lastCheckTime > interval){
                                        isCheckTime = true;
                                    }
                                    if(isCheckTime){
                                        IconCache.getInstance().saveIdentityCheckTime(username);
                                        callback.onIdentityRequired(false);
                                    }
                                }
                            }
                            // Reached even after onIdentityRequired, so the caller gets both
                            // events for the same login.
                            callback.onLoginSuccess(username, authToken);
                            break;

                        default:
                            // Any non-zero result is passed through as the error code, together
                            // with the server's msg text.
                            String errorMessage = content.getString("msg");
                            callback.onError(errCode, errorMessage);
                            break;
                    }
                } catch (JSONException e) {
                    Logger.error("请求解析错误:" + e.toString());
                    callback.onError(-6000, "数据解析错误，请重试或联系客服人员");
                } catch (Exception e) {
                    Logger.error("请求解析错误2:" + e.toString());
                    callback.onError(-6000, "数据解析错误，请重试或联系客服人员");
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                callback.onFinish();
                Logger.debug("请求失败:" + response.toString());
                // These defaults are used when the failure response lacks result or msg; if only
                // result parses, that code is paired with the default message.
                String errorInfo = "请求失败：网络操作出错";
                int status = -5000;
                try {
                    status = response.getInt("result");
                    errorInfo = response.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError(status, errorInfo);
            }
        });
    }
}
