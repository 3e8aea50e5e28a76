// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.taptap.sdk.core.TapTapSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Anti-addiction check for one user at a time. With no real-name service behind it, the stand-in
 * lets every started user play as an adult (age range 18) for one hour from startup.
 */
public class TapTapCompliance {

    /** The result code sent when a user has been started and may play. */
    public static final int CODE_STARTED = 1;
    private static final int PLAY_SECONDS = 3600;

    private static TapTapComplianceCallback callback;
    private static String user;
    private static long startedAt;

    public static synchronized void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    /** Starts the check for the user; the result goes to the registered callback on the main thread. */
    public static synchronized void startup(Activity activity, String userIdentifier) {
        if (TapTapSdk.getOptions(activity) == null) {
            throw new IllegalStateException("TapTapSdk.init has not been called");
        }
        user = userIdentifier;
        startedAt = SystemClock.elapsedRealtime();
        final TapTapComplianceCallback target = callback;
        final Map<String, Object> extra = new HashMap<>();
        extra.put("userIdentifier", userIdentifier);
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onComplianceResult(CODE_STARTED, extra));
        }
    }

    /** Ends the current user's check. */
    public static synchronized void exit() {
        user = null;
    }

    /** 18 for a started user, -1 when no user is started. */
    public static synchronized int getAgeRange() {
        return user != null ? 18 : -1;
    }

    /** Seconds of play left for the started user, 0 when no user is started. */
    public static synchronized int getRemainingTime() {
        if (user == null) {
            return 0;
        }
        long played = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        return (int) Math.max(0, PLAY_SECONDS - played);
    }
}
