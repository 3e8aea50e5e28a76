// Stand-in for what the BeiZi ad SDK's ad classes (com.beizi.fusion InterstitialAd, RewardedVideoAd,
// SplashAd, NativeAd) share; not part of the real SDK. No network: a load answers on the main looper
// from the space id alone:
// - a space id made of digits loads, and the ad's eCPM is its last three digits read as a number
//   (e.g. "100250" loads at 250);
// - any other space id fails with NO_FILL.
// Win and loss notifications are kept for a caller to read. Simulation hooks: last() is the ad made
// most recently; click() and close() act as the user clicking and closing the shown ad.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class BeiZiAd {
    public static final int NO_FILL = 1000;
    private static BeiZiAd last;

    final Context context;
    final String spaceId;
    private int ecpm = -1;
    private boolean loaded;
    private Map<String, String> winNotification;
    private Map<String, String> lossNotification;

    BeiZiAd(Context context, String spaceId) {
        this.context = context;
        this.spaceId = spaceId;
        last = this;
    }

    /** Simulation hook: the ad made most recently. */
    public static BeiZiAd last() {
        return last;
    }

    void request() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (spaceId != null && spaceId.matches("\\d+")) {
                ecpm = Integer.parseInt(spaceId.substring(Math.max(0, spaceId.length() - 3)));
                loaded = true;
                onLoaded();
            } else {
                onFailed(NO_FILL);
            }
        });
    }

    abstract void onLoaded();

    abstract void onFailed(int code);

    /** Simulation hook: the user clicks the shown ad. */
    public abstract void click();

    /** Simulation hook: the user closes the shown ad. */
    public abstract void close();

    public boolean isLoaded() {
        return loaded;
    }

    public int getECPM() {
        return ecpm;
    }

    public void destroy() {
        loaded = false;
    }

    public void sendWinNotificationWithInfo(Map<String, String> info) {
        winNotification = info;
    }

    public void sendLossNotificationWithInfo(Map<String, String> info) {
        lossNotification = info;
    }

    public Map<String, String> getWinNotification() {
        return winNotification;
    }

    public Map<String, String> getLossNotification() {
        return lossNotification;
    }

    int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
