// Stand-in for the FL/Yd ad SDK's listener of interstitial and splash ads (com.fl.saas.base.interfaces):
// the ad is ready, displayed, clicked, closed, or failed.
package com.fl.saas.base.interfaces;

import com.fl.saas.config.exception.YdError;

public interface AdViewListener {
    void onAdReady();

    void onAdDisplay();

    void onAdClick();

    void onAdClose();

    void onAdFailed(YdError error);
}
