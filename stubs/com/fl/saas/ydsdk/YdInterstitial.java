// Stand-in for the FL/Yd ad SDK's interstitial ad (com.fl.saas.ydsdk); loads as YdAd describes. show
// displays the ready ad.
package com.fl.saas.ydsdk;

import android.content.Context;

import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.config.exception.YdError;

public class YdInterstitial extends YdAd {
    private final AdViewListener listener;

    private YdInterstitial(Builder builder) {
        super(builder.context, builder.key);
        listener = builder.listener;
    }

    public void requestInterstitial() {
        request();
    }

    public void show() {
        if (isReady()) {
            // Nothing is drawn in this stub: show only fires onAdDisplay, unlike a real
            // interstitial ad, which puts the ad's content on screen.
            listener.onAdDisplay();
        }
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
        private AdViewListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setInterstitialListener(AdViewListener listener) {
            this.listener = listener;
            return this;
        }

        public YdInterstitial build() {
            return new YdInterstitial(this);
        }
    }
}
