package com.briretor.utils;

/**
 * App-wide task state kept across the SDK's pages.
 */
public class AppUtils {
    private static int taskPages;

    /** The page opened a reward video: whether it may be rewarded, and that one is open. */
    public static void setFlag(boolean rewardable, boolean open) {
        Logger.log("AppUtils", "reward video opened, rewardable: " + rewardable + ", open: " + open);
    }

    /** A task page opened. */
    public static synchronized void registerTask() {
        taskPages++;
    }

    /** A page closed; pages that never registered leave the count as it is. */
    public static synchronized void unregisterTask() {
        if (taskPages > 0) {
            taskPages--;
        }
    }

    /** The reader's first page is up. */
    public static void onPageReady() {
        Logger.log("AppUtils", "page ready, task pages: " + taskPages);
    }
}
