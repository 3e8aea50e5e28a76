// Stand-in for com.fl.saas.api.mixNative.NativeAd (FL/Yd ad SDK): one loaded native ad (see YdSDK for
// how a request is answered). Every stand-in ad is an express ad with a media view. After
// renderAdContainer and prepare, the ad reports its impression when the container is put on screen
// (attached to a window). Bidding uploads are kept for a caller to read. Simulation hooks: last() is
// the ad made most recently; click(), close() and playVideo() act as the user clicking, closing and
// watching the video to its end.
package com.fl.saas.api.mixNative;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd {
    private static NativeAd last;

    private final Context context;
    private final int ecpm;
    private AdMaterial material;
    private NativeEventListener listener;
    private NativeAdView container;
    private String biddingUpload;

    public NativeAd(Context context, int ecpm) {
        this.context = context;
        this.ecpm = ecpm;
        last = this;
    }

    /** Simulation hook: the ad made most recently. */
    public static NativeAd last() {
        return last;
    }

    public int getECPM() {
        return ecpm;
    }

    public boolean isNativeExpress() {
        return true;
    }

    public AdMaterial getAdMaterial() {
        if (material == null) {
            material = new AdMaterial(context);
        }
        return material;
    }

    public void setNativeEventListener(NativeEventListener listener) {
        this.listener = listener;
    }

    /** clickViews: the views that take clicks, or null for the whole container. */
    public void renderAdContainer(NativeAdView container, List<View> clickViews) {
        this.container = container;
    }

    public void prepare(NativePrepareInfo info) {
        if (container == null) {
            return;
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onAdImpressed(container);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void biddingResultUpload(boolean isWin, int price, int secondPrice) {
        biddingUpload = (isWin ? "win " : "loss ") + price + " " + secondPrice;
    }

    /** The last bidding upload, e.g. "win 200 150", or null. */
    public String getBiddingUpload() {
        return biddingUpload;
    }

    public void destroy() {
        listener = null;
    }

    /** Simulation hook: the user clicks the ad. */
    public void click() {
        if (listener != null) {
            listener.onAdClicked(container);
        }
    }

    /** Simulation hook: the user closes the ad. */
    public void close() {
        if (listener != null) {
            listener.onAdClose(container);
        }
    }

    /** Simulation hook: the ad's video plays to its end. */
    public void playVideo() {
        if (listener != null) {
            listener.onAdVideoStart(container);
            listener.onAdVideoEnd(container);
        }
    }
}
