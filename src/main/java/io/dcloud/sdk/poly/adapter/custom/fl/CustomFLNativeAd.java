/*
 * Holds one loaded native ad and gives the host its view. render and getNativeAd share one view,
 * built lazily by getNativeAdView. Whichever of them runs first builds it, and the other reuses
 * it. Only express ads get a view. For any other ad, or after destroy, getNativeAd returns null
 * and render fails. render forwards impression, click and close events to the base class, and the
 * bid reports upload the auction result to the SDK ad.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import android.app.Activity;
import android.view.View;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeAdView;
import com.fl.saas.api.mixNative.NativeEventListener;
import com.fl.saas.api.mixNative.NativePrepareInfo;
import com.fl.saas.config.exception.YdError;

import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

/**
 * One loaded native (feed) ad. A view exists only for express ads, so any other ad makes render
 * fail with 40003.
 */
public class CustomFLNativeAd extends UniAdCustomNativeAd {

    /**
     * Cleared by destroy. After that, render fails with 40003, getNativeAd returns any view it
     * already built, and the bid reports are skipped.
     */
    NativeAd mNativeAd;
    /**
     * Stays null for a non-express ad, so each later render or getNativeAd call tries to build it
     * again.
     */
    NativeAdView nativeAdView;
    /**
     * The activity from the loader's load, used both as the view's context and for prepare.
     */
    Activity context;

    public CustomFLNativeAd(Activity context, NativeAd nativeAd) {
        mNativeAd = nativeAd;
        this.context = context;
    }

    @Override
    public void render() {
        if (nativeAdView == null) {
            nativeAdView = getNativeAdView();
        }
        // Example: for a non-express ad, getNativeAdView returns null, so this reports 40003
        // before any listener is set.
        if (mNativeAd == null || nativeAdView == null) {
            onRenderFail(40003, "广告数据为空");
            return;
        }

        // Only impression, click and close reach the base class. The failure and video callbacks
        // are left empty.
        mNativeAd.setNativeEventListener(new NativeEventListener() {
            public void onAdImpressed(NativeAdView view) {
                onAdShow();
            }

            public void onAdClicked(NativeAdView view) {
                CustomFLNativeAd.this.onAdClicked();
            }

            public void onAdFailed(NativeAdView view, YdError error) {

            }

            public void onAdClose(NativeAdView view) {
                // Close is reported with an empty reason string.
                onAdClosed("");
            }

            public void onAdVideoStart(NativeAdView view) {

            }

            public void onAdVideoEnd(NativeAdView view) {

            }

            public void onAdVideoProgress(NativeAdView view, long progress) {

            }
        });
        // The ad is rendered into the express view built above, then prepared with the activity.
        mNativeAd.renderAdContainer(nativeAdView, null);
        final NativePrepareInfo prepareInfo = new NativePrepareInfo();
        prepareInfo.setActivity(context);
        mNativeAd.prepare(prepareInfo);
        // Success is reported as soon as prepare returns, without waiting for any SDK event.
        onRenderSuccess();
    }

    @Override
    public View getNativeAd() {
        if (nativeAdView == null) {
            nativeAdView = getNativeAdView();
        }
        return nativeAdView;
    }

    @Override
    public void onBidSuccess(int ecpm, int secEcpm) {
        if (mNativeAd != null) {
            mNativeAd.biddingResultUpload(true, ecpm, secEcpm);
        }
    }

    @Override
    public void onBidFail(int winEcpm, int secEcpm) {
        if (mNativeAd != null) {
            // Losses upload the winning price with 0 as the second price.
            mNativeAd.biddingResultUpload(false, winEcpm, 0);
        }
    }

    @Override
    public void destroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    /**
     * Wraps the ad material's media view in a new NativeAdView. Returns null when there is no ad
     * or when the ad is not express.
     */
    private NativeAdView getNativeAdView() {
        if (mNativeAd != null) {
            if (mNativeAd.isNativeExpress()) {
                NativeAdView adView = new NativeAdView(context);
                adView.addView(mNativeAd.getAdMaterial().getAdMediaView());
                return adView;
            }
        }
        return null;
    }
}
