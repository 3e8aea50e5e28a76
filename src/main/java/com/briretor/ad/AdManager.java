package com.briretor.ad;

import android.content.Context;

import com.briretor.YmInterstitialAd;
import com.briretor.YmLoadManager;
import com.briretor.YmScene;
import com.briretor.activityComm.InterstitialAdWebView;
import com.briretor.core.AppEnv;
import com.briretor.views.CommonWebView;
import com.briretor.views.NativeAdUtil;
import com.briretor.views.YmConfig;

/**
 * The SDK's NativeAdUtil: its ads are the ones loaded from the server and kept in AdRegistry.
 */
public class AdManager extends NativeAdUtil {

    /** The AdInfo of the loaded ad with that id, or null. */
    public AdInfo findAd(String id) {
        Ad ad = AdRegistry.getAd(id);
        return ad == null ? null : ad.getAdData();
    }

    /** Clicks the ad: reports it and opens its page in the web view. */
    @Override
    public void click(CommonWebView commonWebView, String adId, int width, int height, int clickX, int clickY,
                      boolean useWebViewContainer, boolean fullScreen) {
        Ad ad = AdRegistry.getAd(adId);
        if (ad == null) {
            return;
        }
        ad.notifyClick(false);
        commonWebView.loadUrl(ad.getUrl());
    }

    /** Shows an interstitial for the position (the page's back ad), from the app context. */
    @Override
    public void show(String positionId) {
        final Context context = AppEnv.getContext();
        YmConfig.getLoadManager().loadYmInterstitialAd(null, new YmScene.Builder().setPosId(positionId).build(),
                new YmLoadManager.InterstitialAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                    }

                    @Override
                    public void onInterstitialAdLoad(YmInterstitialAd ad) {
                        ((Ad) ad).start(context, InterstitialAdWebView.class);
                    }
                });
    }
}
