/*
 * Stand-in for the native loader: the engine's .so files do not exist here, so it only logs the
 * context it is handed.
 */
package com.flamingo.jni.loader;

import android.content.Context;
import android.util.Log;

public class LoaderManager {
    public static void loadSoFiles(Context context) {
        Log.i("LoaderManager", "loadSoFiles " + context);
    }
}
