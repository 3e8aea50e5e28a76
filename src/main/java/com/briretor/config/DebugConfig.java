package com.briretor.config;

import com.briretor.core.AppEnv;
import com.briretor.utils.StringUtil;

/**
 * Switches and values the server's config sets (stored by AdLoader.loadConfig), the debug switch,
 * and the server's base URL.
 */
public class DebugConfig {

    /**
     * The server's base URL without a trailing "/", from the system property "briretor.server"
     * (for example http://127.0.0.1:8080); empty when it is not set.
     */
    public static String getBaseUrl() {
        String url = System.getProperty("briretor.server", "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The stored key of a per-app value: the key with the novel app id in front. */
    public static String getKey(String key) {
        return AppEnv.appId + "_" + key;
    }

    /** True once the SDK was initialised with its novel app id. */
    public static boolean isReady() {
        return StringUtil.isNotEmpty(AppEnv.appId) && AppEnv.getContext() != null;
    }

    public static boolean isDebug() {
        return AppEnv.getContext() != null && Prefs.getBoolean("debug", false);
    }

    public static void setDebug(boolean debug) {
        Prefs.putBoolean("debug", debug);
    }

    /** A text the server may override, or the given default. */
    public static String getString(String key, String def) {
        return Prefs.getString(getKey(key), def);
    }

    /** Which checks close an illegal ad page (bits 1, 2 and 4, see the ad screens). */
    public static int getAutoCloseFlags() {
        return Prefs.getInt(getKey("auto_close_flags"), 0);
    }

    /** Milliseconds before the check for a page that never said it is the owner page. */
    public static int getNoJumpCloseDelay() {
        return Prefs.getInt(getKey("no_jump_close_delay"), 30000);
    }

    /** Milliseconds before the check for a page that never reported its capture. */
    public static int getNoCaptureCloseDelay() {
        return Prefs.getInt(getKey("no_capture_close_delay"), 10000);
    }

    /** Seconds an ad page may take to load before the ad is closed. */
    public static int getPageLoadTimeout() {
        return Prefs.getInt(getKey("page_load_timeout"), 15);
    }
}
