package com.renrolix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The message icons saved so far (each type's url and file path) and each user's last identity
 * check, kept across runs in SharedPreferences.
 */
public class IconCache {
    private static final IconCache instance = new IconCache();

    public static IconCache getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Yx3xApplication.context.getSharedPreferences("yx3x_icon_cache", Context.MODE_PRIVATE);
    }

    /** Those of the icons (type to url) whose url is not the one saved for their type. */
    public Map<String, String> filterNewIcons(Map<String, String> iconUrls) {
        Map<String, String> newIcons = new HashMap<String, String>();
        for (Map.Entry<String, String> icon : iconUrls.entrySet()) {
            if (!icon.getValue().equals(prefs().getString("url_" + icon.getKey(), null))) {
                newIcons.put(icon.getKey(), icon.getValue());
            }
        }
        return newIcons;
    }

    /** Saves, for each type in paths, its url from icons and its path. */
    public void saveIconPaths(Map<String, String> icons, Map<String, String> paths) {
        for (Map.Entry<String, String> path : paths.entrySet()) {
            saveIconPath(path.getKey(), icons.get(path.getKey()), path.getValue());
        }
    }

    public void saveIconPath(String type, String url, String path) {
        prefs().edit().putString("url_" + type, url).putString("path_" + type, path).apply();
    }

    public String getIconPath(String type) {
        return prefs().getString("path_" + type, null);
    }

    /** The time of the user's last identity check in milliseconds, -1 when none. */
    public long getIdentityCheckTime(String userName) {
        return prefs().getLong("identity_" + userName, -1);
    }

    public void saveIdentityCheckTime(String userName) {
        prefs().edit().putLong("identity_" + userName, System.currentTimeMillis()).apply();
    }
}
