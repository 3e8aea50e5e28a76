// Stand-in for com.beizi.fusion.NativeAd (BeiZi ad SDK); loads as BeiZiAd describes. A loaded ad
// hands over its view, of the width given to loadAd (dp; a height of 0 wraps the content); the ad is
// shown when the app puts that view on screen (attached to a window). close() (simulation hook)
// reports the close with the view.
package com.beizi.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAd extends BeiZiAd {
    private final NativeAdListener listener;
    private int widthDp;
    private int heightDp;
    private View adView;

    /** timeout (ms) and type are kept by the real SDK; the stand-in answers at once. */
    public NativeAd(Context context, String spaceId, NativeAdListener listener, long timeout, int type) {
        super(context, spaceId);
        this.listener = listener;
    }

    public void loadAd(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        request();
    }

    @Override
    void onLoaded() {
        adView = new FrameLayout(context);
        adView.setLayoutParams(new ViewGroup.LayoutParams(dp(widthDp),
                heightDp > 0 ? dp(heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onAdLoaded(adView);
    }

    @Override
    void onFailed(int code) {
        listener.onAdFailed(code);
    }

    @Override
    public void click() {
        listener.onAdClick();
    }

    @Override
    public void close() {
        listener.onAdClosed(adView);
    }
}
