/*
 * Stand-in for the channel SDK's helper (an outside SDK, not rebuilt here): each callback the game
 * hands on is logged under the tag PoolSdkHelper.
 */
package com.gzyouai.fengniao.sdk.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class PoolSdkHelper {
    private static void log(String message) {
        Log.i("PoolSdkHelper", message);
    }

    public static void onStart() {
        log("onStart");
    }

    public static void onRestart() {
        log("onRestart");
    }

    public static void onResume() {
        log("onResume");
    }

    public static void onPause() {
        log("onPause");
    }

    public static void onStop() {
        log("onStop");
    }

    public static void onDestroy() {
        log("onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public static void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        log("onWindowFocusChanged " + hasFocus);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged " + newConfig);
    }

    public static void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState " + outState);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        log("onRestoreInstanceState " + savedInstanceState);
    }

    public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        log("onWindowAttributesChanged " + params);
    }
}
