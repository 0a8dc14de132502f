package com.renrolix.sdk;

public class Constants {
    /** The folder in the app's files where message icons are saved; set when the app starts. */
    public static String iconCacheDir;
}
