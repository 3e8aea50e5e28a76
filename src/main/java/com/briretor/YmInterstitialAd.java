package com.briretor;

import android.app.Activity;

/**
 * A loaded interstitial ad.
 */
public interface YmInterstitialAd {

    interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onAdError();
    }

    /** False once the ad was shown or destroyed. */
    boolean isAdEnable();

    void setInterstitialAdInteractionListener(InterstitialAdInteractionListener listener);

    void showInterstitialAd(Activity activity);
}
