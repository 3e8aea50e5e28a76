// Stand-in for com.beizi.fusion.RewardedVideoAd (BeiZi ad SDK); loads as BeiZiAd describes (a loaded
// video is also cached). showAd reports the video shown once it has loaded. Extra simulation hook:
// playToEnd() plays the video to its end, which earns the reward.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

public class RewardedVideoAd extends BeiZiAd {
    private final RewardedVideoAdListener listener;

    /** timeout (ms) and type are kept by the real SDK; the stand-in answers at once. */
    public RewardedVideoAd(Context context, String spaceId, RewardedVideoAdListener listener, long timeout, int type) {
        super(context, spaceId);
        this.listener = listener;
    }

    public void loadAd() {
        request();
    }

    public void showAd(Activity activity) {
        if (isLoaded()) {
            listener.onRewardedVideoAdShown();
        }
    }

    /** Simulation hook: the video plays to its end. */
    public void playToEnd() {
        listener.onRewardedVideoComplete();
        listener.onRewarded();
    }

    @Override
    void onLoaded() {
        listener.onRewardedVideoAdLoaded();
        listener.onRewardedVideoCacheSuccess();
    }

    @Override
    void onFailed(int code) {
        listener.onRewardedVideoAdFailedToLoad(code);
    }

    @Override
    public void click() {
        listener.onRewardedVideoClick();
    }

    @Override
    public void close() {
        listener.onRewardedVideoAdClosed();
    }
}
