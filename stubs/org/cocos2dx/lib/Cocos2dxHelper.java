/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here): logs the app
 * delegate it is handed.
 */
package org.cocos2dx.lib;

import android.app.Application;
import android.util.Log;

public class Cocos2dxHelper {
    public static void setAppDelegate(Application delegate) {
        Log.i("Cocos2dx", "setAppDelegate " + delegate.getClass().getName());
    }
}
