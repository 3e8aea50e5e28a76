/*
 * Loads an interstitial ad through the SDK for the host's slot id and turns the SDK's callbacks
 * into the base loader's reports. load builds the ad, keeps it in ydInterstitial and requests it.
 * isReady, show, destroy and the two bid reports all act on that field, and each does nothing
 * (isReady gives false) before load or after destroy. An SDK error at any point is reported as a
 * load failure with the SDK's own code and message.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import android.app.Activity;
import android.text.TextUtils;

import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.YdInterstitial;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader;

/**
 * Interstitial loader. Load success is reported once the SDK says the ad is ready, so isReady and
 * show follow the ad's state.
 */
public class CustomFLInterstitialAd extends UniAdCustomInterstitialLoader {

    /**
     * Set by load and cleared by destroy. A later load replaces it without destroying the earlier
     * ad.
     */
    YdInterstitial ydInterstitial;

    @Override
    public void load(Activity context, UniAdSlot adSlot) {
        String posId = adSlot.getSlotId();
        // An empty or null slot id fails with 330002 and builds nothing, so the field keeps
        // whatever it held before.
        if (TextUtils.isEmpty(posId)) {
            onLoadFail(330002, "posId无效");
        } else {
            // The field is assigned before the request is made, because onAdReady reads the ECPM
            // back through it.
            ydInterstitial = new YdInterstitial.Builder(context)
                    .setKey(posId).setInterstitialListener(new AdViewListener() {
                @Override
                public void onAdReady() {
                    // bid type 1: the price is taken from the ad itself
                    if (getBidType() == 1) {
                        setBidPrice(ydInterstitial.getECPM());
                    }
                    onLoadSuccess();
                }

                @Override
                public void onAdDisplay() {
                    onAdShow();
                }

                @Override
                public void onAdClick() {
                    onAdClicked();
                }

                @Override
                public void onAdClose() {
                    onAdClosed();
                }

                @Override
                public void onAdFailed(YdError error) {
                    // The SDK's error code and message are passed on unchanged.
                    onLoadFail(error.getCode(), error.getMsg());
                }
            }).build();
            ydInterstitial.requestInterstitial();
        }
    }

    @Override
    public boolean isReady() {
        if (ydInterstitial != null) {
            return ydInterstitial.isReady();
        }
        return false;
    }

    @Override
    public void destroy() {
        if (ydInterstitial != null) {
            ydInterstitial.destroy();
            ydInterstitial = null;
        }
    }

    @Override
    public void show(Activity context) {
        // Without a loaded ad this does nothing and reports no failure.
        if (ydInterstitial != null) {
            ydInterstitial.show();
        }
    }

    @Override
    public void onBidSuccess(int ecpm, int secEcpm) {
        if (ydInterstitial != null) {
            // A win uploads both prices as the caller gave them.
            ydInterstitial.biddingResultUpload(true, ecpm, secEcpm);
        }
    }

    @Override
    public void onBidFail(int winEcpm, int secEcpm) {
        if (ydInterstitial != null) {
            // Losses upload 0 as the second price.
            ydInterstitial.biddingResultUpload(false, winEcpm, 0);
        }
    }
}
