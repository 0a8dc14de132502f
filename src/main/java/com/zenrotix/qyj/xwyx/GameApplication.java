package com.zenrotix.qyj.xwyx;

import android.app.Activity;

import com.renrolix.sdk.Yx3xApplication;

/**
 * The game's Application, named in the manifest; the engine takes it as its app delegate.
 */
public class GameApplication extends Yx3xApplication {
    private static GameApplication instance;
    private Activity mainActivity;

    public static GameApplication sharedApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setMainActivity(Activity activity) {
        this.mainActivity = activity;
    }
}
