/*
 * Loads a splash ad through the SDK for the host's slot id and maps the SDK's callbacks to the
 * base loader's reports. load builds the ad into ydSpread and requests it. show then places it in
 * the ViewGroup the host passes, rather than in an activity. isReady, show, destroy and the bid
 * reports each do nothing (isReady gives false) before load or after destroy.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.YdSpread;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;

/**
 * Splash loader. Load success is reported once the SDK says the ad is ready; show puts the ad into
 * the host's container.
 */
public class CustomFLSplashAd extends UniAdCustomSplashLoader {

    /**
     * Set by load and cleared by destroy. A second load replaces it without destroying the first
     * ad.
     */
    YdSpread ydSpread;

    @Override
    public void load(Activity context, UniAdSlot adSlot) {
        String posId = adSlot.getSlotId();
        // An empty or null slot id fails with 330002 before anything is built.
        if (TextUtils.isEmpty(posId)) {
            onLoadFail(330002, "posId无效");
        } else {
            // The field is assigned before requestSpread, because onAdReady reads the ECPM back
            // through it.
            ydSpread = new YdSpread.Builder(context)
                    .setKey(posId).setSpreadListener(new AdViewListener() {
                @Override
                public void onAdReady() {
                    // bid type 1: the price is taken from the ad itself
                    if (getBidType() == 1) {
                        setBidPrice(ydSpread.getECPM());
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
                    // SDK errors become load failures with the SDK's own code and message.
                    onLoadFail(error.getCode(), error.getMsg());
                }
            }).build();
            ydSpread.requestSpread();
        }
    }

    @Override
    public boolean isReady() {
        if (ydSpread != null) {
            return ydSpread.isReady();
        }
        return false;
    }

    @Override
    public void destroy() {
        if (ydSpread != null) {
            ydSpread.destroy();
            ydSpread = null;
        }
    }

    @Override
    public void show(ViewGroup container) {
        // Without a loaded ad this does nothing and reports no failure.
        if (ydSpread != null) {
            // The container comes from the host. The loader keeps no reference to it.
            ydSpread.show(container);
        }
    }

    @Override
    public void onBidSuccess(int ecpm, int secEcpm) {
        if (ydSpread != null) {
            // A win uploads both prices unchanged.
            ydSpread.biddingResultUpload(true, ecpm, secEcpm);
        }
    }

    @Override
    public void onBidFail(int winEcpm, int secEcpm) {
        if (ydSpread != null) {
            // Losses upload 0 as the second price.
            ydSpread.biddingResultUpload(false, winEcpm, 0);
        }
    }
}
