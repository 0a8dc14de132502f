package com.flamingo.jni.usersystem;

import android.app.Activity;

public abstract class UserSystemBase {
    /**
     * Ends the game: the activity finishes, and its onDestroy ends the process.
     */
    public static void fuckExit(Activity activity) {
        activity.finish();
    }
}
