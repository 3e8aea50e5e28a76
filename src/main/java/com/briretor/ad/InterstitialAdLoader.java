/*
 * Loads an interstitial for a product, using the product id as position and the channel as extra
 * data, and shows it as soon as it arrives. The caller's listener is wrapped so that the first
 * show also sets completed. A failed load, or an ad that never shows, leaves completed false.
 */
package com.briretor.ad;

import android.app.Activity;

import com.briretor.YmInterstitialAd;
import com.briretor.YmLoadManager;
import com.briretor.YmScene;
import com.briretor.views.YmConfig;

/**
 * Loads a product's interstitial and shows it as soon as it is there.
 */
public class InterstitialAdLoader {
    private boolean completed;

    /** True once the interstitial was displayed. */
    public boolean isCompleted() {
        return completed;
    }

    public void load(final Activity activity, String productId, String channel,
                     final YmInterstitialAd.InterstitialAdInteractionListener listener) {
        YmConfig.getLoadManager().loadYmInterstitialAd(activity,
                new YmScene.Builder().setPosId(productId).setExtraData(channel).build(),
                new YmLoadManager.InterstitialAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        // A failed load reaches the caller only as onAdError, without the code or
                        // message.
                        listener.onAdError();
                    }

                    @Override
                    public void onInterstitialAdLoad(YmInterstitialAd ad) {
                        // The wrapper is set before showInterstitialAd, so no event from the
                        // started screen arrives before a listener is in place.
                        ad.setInterstitialAdInteractionListener(new YmInterstitialAd.InterstitialAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                completed = true;
                                listener.onAdShow();
                            }

                            @Override
                            public void onAdClick() {
                                listener.onAdClick();
                            }

                            @Override
                            public void onAdClose() {
                                listener.onAdClose();
                            }

                            @Override
                            public void onAdError() {
                                listener.onAdError();
                            }
                        });
                        // The ad is shown at once in the activity passed to load; start marks it
                        // used, so isAdEnable is false from then on.
                        ad.showInterstitialAd(activity);
                    }
                });
    }
}
