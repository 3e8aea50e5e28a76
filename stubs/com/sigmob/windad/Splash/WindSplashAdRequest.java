// Stand-in for com.sigmob.windad.Splash.WindSplashAdRequest (Sigmob ad SDK): a splash ad request.
package com.sigmob.windad.Splash;

import java.util.Map;

public class WindSplashAdRequest {
    private final String placementId;
    private boolean disableAutoHideAd;

    /** userId and options may be null. */
    public WindSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** false: the ad takes its view out of the container itself when it closes. */
    public void setDisableAutoHideAd(boolean disable) {
        disableAutoHideAd = disable;
    }

    public boolean isDisableAutoHideAd() {
        return disableAutoHideAd;
    }

    /** The longest wait for an ad, in seconds; the stand-in answers at once. */
    public void setFetchDelay(int seconds) {
    }
}
