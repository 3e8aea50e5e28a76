package com.briretor.ad;

import org.json.JSONObject;

/**
 * The interstitial ad YmLoadManager builds from the server's answer.
 */
public class InterstitialAdImpl extends InterstitialAdInstance {

    public InterstitialAdImpl(JSONObject data) {
        super(data);
    }
}
