/*
 * Wraps one loaded NativeAd as a draw ad. render and getNativeAd share a lazily built
 * NativeAdView, which holds the ad's media view only for an express ad. render attaches an event
 * listener that forwards the SDK's events to the base callbacks. It then renders into the view,
 * prepares the ad with the stored activity and reports success. destroy releases the ad, so any
 * later render fails and bid uploads are skipped.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import android.app.Activity;
import android.view.View;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeAdView;
import com.fl.saas.api.mixNative.NativeEventListener;
import com.fl.saas.api.mixNative.NativePrepareInfo;
import com.fl.saas.config.exception.YdError;

import io.dcloud.api.custom.type.draw.UniAdCustomDrawAd;

public class CustomFLDrawAd extends UniAdCustomDrawAd {


    NativeAd mDrawAd;
    NativeAdView nativeAdView;
    /**
     * Kept from the loader so that render can pass it to NativePrepareInfo and getNativeAdView can
     * build the view with it.
     */
    Activity context;

    public CustomFLDrawAd(Activity context, NativeAd drawAd) {
        mDrawAd = drawAd;
        this.context = context;
    }

    @Override
    public void render() {
        if (nativeAdView == null) {
            nativeAdView = getNativeAdView();
        }
        // A non-express ad makes getNativeAdView return null, so render fails with 40003, just as
        // it does after destroy.
        if (mDrawAd == null || nativeAdView == null) {
            onRenderFail(40003, "广告数据为空");
            return;
        }

        // The listener is set before renderAdContainer and prepare, so events raised during them
        // are not lost.
        mDrawAd.setNativeEventListener(new NativeEventListener() {
            public void onAdImpressed(NativeAdView view) {
                onAdShow();
            }

            public void onAdClicked(NativeAdView view) {
                CustomFLDrawAd.this.onAdClicked();
            }

            public void onAdFailed(NativeAdView view, YdError error) {

            }

            public void onAdClose(NativeAdView view) {
                // The SDK gives no close reason, so an empty string is passed.
                onAdClosed("");
            }

            public void onAdVideoStart(NativeAdView view) {
                onVideoPlayStart();
            }

            public void onAdVideoEnd(NativeAdView view) {
                onVideoPlayEnd();
            }

            public void onAdVideoProgress(NativeAdView view, long progress) {

            }
        });
        mDrawAd.renderAdContainer(nativeAdView, null);
        final NativePrepareInfo prepareInfo = new NativePrepareInfo();
        prepareInfo.setActivity(context);
        mDrawAd.prepare(prepareInfo);
        // Success is reported right after prepare, without waiting for an impression.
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
        if (mDrawAd != null) {
            mDrawAd.biddingResultUpload(true, ecpm, secEcpm);
        }
    }

    @Override
    public void onBidFail(int winEcpm, int secEcpm) {
        if (mDrawAd != null) {
            // On loss, winEcpm is uploaded and secEcpm is replaced with 0.
            mDrawAd.biddingResultUpload(false, winEcpm, 0);
        }
    }

    @Override
    public void destroy() {
        if (mDrawAd != null) {
            mDrawAd.destroy();
            mDrawAd = null;
        }
    }

    /**
     * Returns null when the ad is missing or not express, and both render and getNativeAd pass
     * that null on.
     */
    private NativeAdView getNativeAdView() {
        if (mDrawAd != null) {
            if (mDrawAd.isNativeExpress()) {
                NativeAdView adView = new NativeAdView(context);
                adView.addView(mDrawAd.getAdMaterial().getAdMediaView());
                return adView;
            }
        }
        return null;
    }
}
