package com.renrolix.sdk;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * The Application a game using the SDK runs as, or extends: it keeps the app's context for the SDK.
 */
public class Yx3xApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Constants.iconCacheDir = new File(getFilesDir(), "msg_icons").getPath();
    }
}
