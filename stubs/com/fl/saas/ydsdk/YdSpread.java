// Stand-in for the FL/Yd ad SDK's splash ad (com.fl.saas.ydsdk); loads as YdAd describes. show puts the
// splash view into the container and reports it displayed; close() (simulation hook) and destroy take
// it out again.
package com.fl.saas.ydsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.config.exception.YdError;

public class YdSpread extends YdAd {
    private final AdViewListener listener;
    private View splashView;

    private YdSpread(Builder builder) {
        super(builder.context, builder.key);
        listener = builder.listener;
    }

    public void requestSpread() {
        request();
    }

    public void show(ViewGroup container) {
        if (!isReady()) {
            return;
        }
        // In this stub the splash view is an empty FrameLayout with no ad content, unlike a real
        // splash ad, which renders the ad's creative in the container.
        splashView = new FrameLayout(context);
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdDisplay();
    }

    @Override
    public void destroy() {
        super.destroy();
        removeSplashView();
    }

    private void removeSplashView() {
        if (splashView != null && splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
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
        removeSplashView();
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

        public Builder setSpreadListener(AdViewListener listener) {
            this.listener = listener;
            return this;
        }

        public YdSpread build() {
            return new YdSpread(this);
        }
    }
}
