// Stand-in for the FL/Yd ad SDK's reward video (com.fl.saas.ydsdk); loads as YdAd describes. show
// displays the ready video. Extra simulation hooks: playToEnd() plays the video to its end, which
// earns the reward; skip() skips it.
package com.fl.saas.ydsdk;

import android.content.Context;

import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.config.exception.YdError;

public class YdVideo extends YdAd {
    private final AdViewVideoListener listener;

    private YdVideo(Builder builder) {
        super(builder.context, builder.key);
        listener = builder.listener;
    }

    public void requestRewardVideo() {
        request();
    }

    public void show() {
        if (isReady()) {
            listener.onAdDisplay();
        }
    }

    /** Simulation hook: the video plays to its end. */
    public void playToEnd() {
        listener.onVideoCompleted();
        listener.onVideoReward();
    }

    /** Simulation hook: the user skips the video. */
    public void skip() {
        listener.onSkipVideo();
    }

    @Override
    void onReady() {
        listener.onAdReady();
    }

    @Override
    void onFailed(YdError error) {
        listener.onAdFailed(error);
    }

    @Override
    public void click() {
        listener.onAdClick();
    }

    @Override
    public void close() {
        listener.onAdClose();
    }

    public static class Builder {
        private final Context context;
        private String key;
        private AdViewVideoListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setVideoListener(AdViewVideoListener listener) {
            this.listener = listener;
            return this;
        }

        public YdVideo build() {
            return new YdVideo(this);
        }
    }
}
