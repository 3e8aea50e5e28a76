package io.dcloud.sdk.poly.adapter.custom.bz.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the loaders' SDK work on the UI thread. The task is always posted, never run in place, so
 * it runs after the calling method has returned, even when that was called on the UI thread.
 */
public class ThreadUtils {

    public static void postToUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
