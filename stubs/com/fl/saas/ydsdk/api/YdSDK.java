// Stand-in for com.fl.saas.ydsdk.api.YdSDK (FL/Yd ad SDK): mixed native ad requests. No network: every
// FL stand-in ad request answers on the main looper from its position id alone (priceOf):
// - a position id made of digits loads, and the ad's eCPM is its last three digits read as a number
//   (e.g. "300180" loads at 180);
// - any other position id fails with YdError(NO_FILL, "no ad").
package com.fl.saas.ydsdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.config.exception.YdError;

public class YdSDK {
    public static final int NO_FILL = 1000;

    /** The stand-in's rule: the eCPM an ad for posId loads at, or -1 when it fails. */
    public static int priceOf(String posId) {
        if (posId == null || !posId.matches("\\d+")) {
            return -1;
        }
        return Integer.parseInt(posId.substring(Math.max(0, posId.length() - 3)));
    }

    public static void loadMixNative(Activity activity, AdParams params, NativeLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int price = priceOf(params.getPosId());
            if (price < 0) {
                listener.onAdFailed(new YdError(NO_FILL, "no ad"));
            } else {
                listener.onNativeAdLoaded(new NativeAd(activity, price));
            }
        });
    }
}
