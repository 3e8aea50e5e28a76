// Stand-in for com.beizi.fusion.SplashAd (BeiZi ad SDK); loads as BeiZiAd describes. show puts the
// splash view, of the size given to loadAd (dp), into the container and reports it shown; close()
// (simulation hook) and cancel take it out again.
package com.beizi.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SplashAd extends BeiZiAd {
    private final AdListener listener;
    private int widthDp;
    private int heightDp;
    private View splashView;

    /** skipView: the app's own skip button, or null; the stand-in has none. timeout (ms) is unused. */
    public SplashAd(Context context, View skipView, String spaceId, AdListener listener, long timeout) {
        super(context, spaceId);
        this.listener = listener;
    }

    public void loadAd(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        request();
    }

    public void show(ViewGroup container) {
        if (!isLoaded()) {
            return;
        }
        splashView = new FrameLayout(context);
        container.addView(splashView, new ViewGroup.LayoutParams(dp(widthDp), dp(heightDp)));
        listener.onAdShown();
    }

    /** Takes the splash view out of its container. */
    public void cancel(Context context) {
        if (splashView != null && splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
    }

    @Override
    void onLoaded() {
        listener.onAdLoaded();
    }

    @Override
    void onFailed(int code) {
        listener.onAdFailedToLoad(code);
    }

    @Override
    public void click() {
        listener.onAdClicked();
    }

    @Override
    public void close() {
        cancel(context);
        listener.onAdClosed();
    }
}
