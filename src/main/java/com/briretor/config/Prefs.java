/*
 * Reads and writes typed values in one private SharedPreferences file, reached through AppEnv's
 * application context, so AppEnv.init must have run before any call. Every write goes through
 * apply, so the change is visible at once in memory and saved to disk in the background. The
 * reader's account and the stored tasks are kept as JSON text and parsed on each read. Text that
 * cannot be parsed counts as an empty object.
 */
package com.briretor.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.briretor.ad.TaskInfo;
import com.briretor.core.AppEnv;

import org.json.JSONObject;

/**
 * The SDK's settings and cached server state, in the app's SharedPreferences.
 */
public class Prefs {
    private static final String NAME = "briretor_sdk";

    /** The reader's account as the server last sent it. */
    public static class Account {
        private final long userId;
        private final boolean loggedIn;

        /**
         * optLong and optBoolean give 0 and false for missing keys, so an empty object yields user
         * 0, not logged in.
         */
        Account(JSONObject json) {
            userId = json.optLong("userId");
            loggedIn = json.optBoolean("loggedIn");
        }

        public long getUserId() {
            return userId;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }
    }

    /**
     * The file is looked up on every call; the platform hands back the same instance for the same
     * name.
     */
    private static SharedPreferences prefs() {
        return AppEnv.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static float getFloat(String key, float def) {
        return prefs().getFloat(key, def);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * All removals share one editor, so they land in a single apply.
     */
    public static void removeKeys(String[] keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** Never null: before the server sent an account, one with user id 0, not logged in. */
    public static Account getAccount() {
        return new Account(json(getString("account", null)));
    }

    /** The stored task of that type, or null. */
    public static TaskInfo getTaskInfo(int type) {
        // The key is "task_info_" plus the type, e.g. type 1 reads "task_info_1".
        String text = getString("task_info_" + type, null);
        // Only a missing key gives null; stored text that is not JSON still yields a TaskInfo,
        // built from an empty object.
        return text == null ? null : new TaskInfo(json(text));
    }

    /**
     * Null text or a parse failure gives an empty JSONObject, so readers never see an exception.
     */
    private static JSONObject json(String text) {
        try {
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
