package com.briretor.core;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's process-wide environment: the application context and the novel app id.
 */
public class AppEnv {
    private static final AppEnv INSTANCE = new AppEnv();

    /** The novel app id the SDK was initialised with. */
    public static String appId;

    private static Context context;

    public static AppEnv getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    /** Keeps the application context (the same one on every call within a process). */
    public void init(Application application) {
        context = application.getApplicationContext();
    }
}
