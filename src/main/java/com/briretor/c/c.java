package com.briretor.c;

import com.briretor.config.DebugConfig;

/**
 * Server addresses.
 */
public class c {

    /** The server's base URL (see DebugConfig.getBaseUrl). */
    public static String g() {
        return DebugConfig.getBaseUrl();
    }
}
