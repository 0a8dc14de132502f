/*
 * Stand-in for the Cocos2d-x engine's notification center (the engine is not rebuilt here): logs
 * each event it is handed.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxNotificationCenter {
    private static final Cocos2dxNotificationCenter instance = new Cocos2dxNotificationCenter();

    public static Cocos2dxNotificationCenter getInstance() {
        return instance;
    }

    public void dispatchEvent(String event) {
        Log.i("Cocos2dx", "dispatchEvent " + event);
    }
}
