/*
 * Builds the game_id and user_name form fields from GlobalConfig, read anew at each call; each
 * call returns a new list that callers can extend with their own fields.
 */
package com.renrolix.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    /** The signed-in user's params. */
    public static List<BasicNameValuePair> getUserParams() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("game_id", GlobalConfig.gameId));
        params.add(new BasicNameValuePair("user_name", GlobalConfig.userName));
        return params;
    }
}
