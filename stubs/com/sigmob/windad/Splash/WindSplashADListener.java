// Stand-in for com.sigmob.windad.Splash.WindSplashADListener (Sigmob ad SDK): a splash ad's events,
// each with the placement id.
package com.sigmob.windad.Splash;

import com.sigmob.windad.WindAdError;

public interface WindSplashADListener {
    void onSplashAdLoadSuccess(String placementId);

    void onSplashAdLoadFail(WindAdError error, String placementId);

    void onSplashAdShow(String placementId);

    void onSplashAdShowError(WindAdError error, String placementId);

    void onSplashAdSkip(String placementId);

    void onSplashAdClick(String placementId);

    void onSplashAdClose(String placementId);
}
