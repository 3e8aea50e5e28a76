// Stand-in for com.beizi.fusion.NativeAdListener (BeiZi ad SDK): a native ad's events.
package com.beizi.fusion;

import android.view.View;

public interface NativeAdListener {
    void onAdClick();

    void onAdClosed(View view);

    void onAdClosed();

    void onAdFailed(int errorCode);

    void onAdLoaded(View view);

    void onAdShown();
}
