// Stand-in for what the FL/Yd ad SDK's full-screen ads (com.fl.saas.ydsdk YdFullVideo, YdInterstitial,
// YdVideo, YdSpread) share; not part of the real SDK. A request answers on the main looper as
// YdSDK.priceOf says; a loaded ad stays ready until destroy. Bidding uploads are kept for a caller to
// read. Simulation hooks: last() is the ad made most recently; click() and close() act as the user
// clicking and closing the shown ad.
package com.fl.saas.ydsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.api.YdSDK;

public abstract class YdAd {
    private static YdAd last;

    final Context context;
    private final String key;
    private int ecpm = -1;
    private boolean ready;
    private String biddingUpload;

    YdAd(Context context, String key) {
        this.context = context;
        this.key = key;
        last = this;
    }

    /** Simulation hook: the ad made most recently. */
    public static YdAd last() {
        return last;
    }

    void request() {
        new Handler(Looper.getMainLooper()).post(() -> {
            int price = YdSDK.priceOf(key);
            if (price < 0) {
                onFailed(new YdError(YdSDK.NO_FILL, "no ad"));
            } else {
                ecpm = price;
                ready = true;
                onReady();
            }
        });
    }

    abstract void onReady();

    abstract void onFailed(YdError error);

    /** Simulation hook: the user clicks the shown ad. */
    public abstract void click();

    /** Simulation hook: the user closes the shown ad. */
    public abstract void close();

    public boolean isReady() {
        return ready;
    }

    public int getECPM() {
        return ecpm;
    }

    public void destroy() {
        ready = false;
    }

    public void biddingResultUpload(boolean isWin, int price, int secondPrice) {
        biddingUpload = (isWin ? "win " : "loss ") + price + " " + secondPrice;
    }

    /** The last bidding upload, e.g. "win 200 150", or null. */
    public String getBiddingUpload() {
        return biddingUpload;
    }
}
