/*
 * Interstitial ad that starts InterstitialAdWebView through Ad.start and turns Ad's event strings
 * into calls on the host's listener.
 */
package com.briretor.ad;

import android.app.Activity;

import com.briretor.YmInterstitialAd;
import com.briretor.activityComm.InterstitialAdWebView;
import com.briretor.views.CommonWebView;

import org.json.JSONObject;

/**
 * An interstitial ad shown in InterstitialAdWebView.
 */
public abstract class InterstitialAdInstance extends Ad implements YmInterstitialAd {
    private InterstitialAdInteractionListener listener;

    protected InterstitialAdInstance(JSONObject data) {
        super(data);
    }

    public CommonWebView getWebView() {
        return preloadedWebView();
    }

    @Override
    public void setInterstitialAdInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        start(activity, InterstitialAdWebView.class);
    }

    @Override
    protected void onEvent(String event) {
        // Without a listener the events are dropped here, while Ad still reports them to the
        // server.
        if (listener == null) {
            return;
        }
        switch (event) {
            case "show": listener.onAdShow(); break;
            case "click": listener.onAdClick(); break;
            case "close": listener.onAdClose(); break;
            case "error": listener.onAdError(); break;
            // "skip", "complete" and "reward" have no interstitial callback and are ignored.
            default: break;
        }
    }
}
