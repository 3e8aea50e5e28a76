/*
 * Reward ad that either starts RewardAdWebView directly or hands its AdInfo to
 * RewardAdProxyActivity2 to wait, and forwards Ad's event strings to the host's listener.
 */
package com.briretor.ad;

import android.app.Activity;

import com.briretor.YmRewardAd;
import com.briretor.activityComm.RewardAdProxyActivity2;
import com.briretor.activityComm.RewardAdWebView;
import com.briretor.views.CommonWebView;

import org.json.JSONObject;

/**
 * A reward ad shown in RewardAdWebView. Not yet ready (its page still loading), it is shown
 * through RewardAdProxyActivity2, which waits for it.
 */
public abstract class RewardAdInstance extends RewardAd implements YmRewardAd {
    private RewardAdInteractionListener listener;

    protected RewardAdInstance(JSONObject data) {
        super(data);
    }

    public CommonWebView getCachedWebView() {
        return preloadedWebView();
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardAd(Activity activity) {
        // If the ad is already used, or its page is still loading, the show goes through the proxy
        // activity instead.
        if (isReady()) {
            show(activity);
        } else {
            RewardAdProxyActivity2.launch(activity, getAdData());
        }
    }

    @Override
    public boolean isReady() {
        // If the app context was null when the ad was built, no page was preloaded, pageLoaded
        // stays false and the ad is never ready.
        return isAdEnable() && isPageLoaded();
    }

    @Override
    public void show(Activity host) {
        start(host, RewardAdWebView.class);
    }

    @Override
    public void onShowTimeout() {
        // A timeout reaches the listener as onAdError; unlike the notify calls, it is not reported
        // to the server.
        onEvent("error");
    }

    @Override
    protected void onEvent(String event) {
        if (listener == null) {
            return;
        }
        switch (event) {
            case "show": listener.onAdShow(); break;
            case "click": listener.onAdClick(); break;
            case "close": listener.onAdClose(); break;
            case "skip": listener.onAdSkipped(); break;
            case "complete": listener.onAdComplete(); break;
            case "reward": listener.onRewardVerify(); break;
            // Every other event, "error" included, ends in onAdError.
            default: listener.onAdError(); break;
        }
    }
}
