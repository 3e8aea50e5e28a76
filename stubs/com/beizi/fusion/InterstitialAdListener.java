// Stand-in for com.beizi.fusion.InterstitialAdListener (BeiZi ad SDK): an interstitial ad's events.
package com.beizi.fusion;

public interface InterstitialAdListener {
    void onAdClick();

    void onAdClosed();

    void onAdFailed(int errorCode);

    void onAdLoaded();

    void onAdShown();
}
