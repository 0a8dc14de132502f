package com.renrolix.sdk.callback;

import org.json.JSONObject;

/**
 * The answer of one request: onStart before it is sent, then onSuccess or onFailure.
 */
public interface Yx3xSDKCallback {
    void onStart();

    void onSuccess(JSONObject response);

    void onFailure(JSONObject response);
}
