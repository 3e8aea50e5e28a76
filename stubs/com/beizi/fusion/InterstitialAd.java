// Stand-in for com.beizi.fusion.InterstitialAd (BeiZi ad SDK); loads as BeiZiAd describes. showAd
// reports the ad shown once it has loaded.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd extends BeiZiAd {
    private final InterstitialAdListener listener;

    /** timeout (ms) and type are kept by the real SDK; the stand-in answers at once. */
    public InterstitialAd(Context context, String spaceId, InterstitialAdListener listener, long timeout, int type) {
        super(context, spaceId);
        this.listener = listener;
    }

    public void setAdVersion(int version) {
    }

    public void loadAd() {
        request();
    }

    public void showAd(Activity activity) {
        if (isLoaded()) {
            listener.onAdShown();
        }
    }

    @Override
    void onLoaded() {
        listener.onAdLoaded();
    }

    @Override
    void onFailed(int code) {
        listener.onAdFailed(code);
    }

    @Override
    public void click() {
        listener.onAdClick();
    }

    @Override
    public void close() {
        listener.onAdClosed();
    }
}
