package com.briretor.ad;

import org.json.JSONObject;

/**
 * How an ad's task runs: countdown, close delay, secondary interstitials and reward rules.
 */
public class AdConfig {
    private final JSONObject json;

    public AdConfig(JSONObject json) {
        this.json = json;
    }

    /** Seconds before the close button appears. */
    public int getCloseDelay() {
        return json.optInt("closeDelay");
    }

    /** Bit 1: a secondary interstitial may show before the reward; bit 2: after it. */
    public int getInterstitialFlags() {
        return json.optInt("interstitialFlags");
    }

    public int getCountdown() {
        return json.optInt("countdown");
    }

    /** Seconds before the end at which the page hears preCountdownFinish. */
    public int getPreCountdown() {
        return json.optInt("preCountdown");
    }

    /** 1: the task runs for a fixed duration. */
    public int getDurationMode() {
        return json.optInt("durationMode");
    }

    /** Corner of the floating close button, 0 to 3. */
    public int getClosePosition() {
        return json.optInt("closePosition");
    }

    /** The reward ad the page may ask for, or null. */
    public Object getRewardAd() {
        return json.opt("rewardAd");
    }

    /** Probability (0..1) that a request for the reward ad is refused. */
    public double getErrorRate() {
        return json.optDouble("errorRate", 0);
    }

    /** A fresh copy of the config, for the page's reward callback. */
    public JSONObject toJson() {
        try {
            return new JSONObject(json.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
