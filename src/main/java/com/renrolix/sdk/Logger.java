/*
 * Thin wrappers over android.util.Log: debug and error use the fixed tag Yx3xSDK, while
 * debugWithTag takes the caller's tag.
 */
package com.renrolix.sdk;

import android.util.Log;

public class Logger {
    private static final String TAG = "Yx3xSDK";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debugWithTag(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
