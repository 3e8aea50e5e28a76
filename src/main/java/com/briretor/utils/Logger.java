package com.briretor.utils;

import android.util.Log;

import com.briretor.config.DebugConfig;

/**
 * Debug log; written only while the debug switch is on.
 */
public class Logger {

    public static void log(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
