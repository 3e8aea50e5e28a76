package com.briretor.c;

import com.briretor.config.DebugConfig;

/**
 * Server addresses.
 */
public class ServerUrls {

    /** The server's base URL (see DebugConfig.getBaseUrl). */
    public static String getBaseUrl() {
        return DebugConfig.getBaseUrl();
    }
}
