/*
 * A single shared manager owns the current user system, which load creates and getUserSystem hands
 * out to callers.
 */
package com.flamingo.jni.usersystem;

import android.app.Activity;

import com.flamingo.jni.usersystem.implement.UserSystem;

public class UserSystemManager {
    private static final UserSystemManager instance = new UserSystemManager();
    private UserSystemBase userSystem;

    public static UserSystemManager sharedInstance() {
        return instance;
    }

    /**
     * The activity is not used; each call replaces the earlier UserSystem, and before the first
     * call getUserSystem returns null.
     */
    public void load(Activity activity) {
        userSystem = new UserSystem();
    }

    public UserSystemBase getUserSystem() {
        return userSystem;
    }
}
