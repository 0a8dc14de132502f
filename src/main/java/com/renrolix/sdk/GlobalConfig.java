package com.renrolix.sdk;

/**
 * The SDK's settings, set by the game.
 */
public class GlobalConfig {
    public static String gameId = "";
    public static String debugId = "";
    public static String device = "";
    public static String userName = "";
    public static boolean debugReportEnabled = false;
    public static boolean monitorEnabled = false;
    public static long msgMsec = 0;
    /**
     * When set, such as "http://127.0.0.1:8080", requests to the fixed *.gamesdk.example addresses
     * go to it instead; unset, the addresses stay as written.
     */
    public static String serverAddress = null;
}
