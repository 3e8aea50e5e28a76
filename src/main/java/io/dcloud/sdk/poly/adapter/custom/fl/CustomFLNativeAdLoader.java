/*
 * Requests one mixed native ad from the SDK for the host's slot id. A loaded ad is wrapped in a
 * CustomFLNativeAd, together with the activity that asked for it, and passed to the base loader as
 * a one-item list. A missing ad or an SDK error is reported as a load failure.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import android.app.Activity;
import android.text.TextUtils;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.api.YdSDK;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one mixed native ad per request and passes it on as a single-item list.
 */
public class CustomFLNativeAdLoader extends UniAdCustomNativeAdLoader {


    @Override
    public void load(Activity context, UniAdSlot adSlot) {
        String posId = adSlot.getSlotId();
        // An empty slot ID fails with 330002 before any SDK call.
        if (TextUtils.isEmpty(posId)) {
            onLoadFail(330002, "posId无效");
        } else {
            // The request parameters carry only the slot id.
            YdSDK.loadMixNative(context, new AdParams.Builder(posId).build(), new NativeLoadListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    // A null ad from the SDK is reported as 40003 rather than as an empty list.
                    if (ad != null) {
                        List<UniAdCustomNativeAd> list = new ArrayList<>();
                        CustomFLNativeAd nativeAd = new CustomFLNativeAd(context, ad);
                        // bid type 1: the price is taken from the ad itself
                        if (getBidType() == 1) {
                            // The price is set on the wrapped ad, not on the loader.
                            nativeAd.setBidPrice(ad.getECPM());
                        }
                        list.add(nativeAd);
                        onLoadSuccess(list);
                    } else {
                        onLoadFail(40003, "广告数据为空");
                    }
                }

                @Override
                public void onAdFailed(YdError error) {
                    // SDK errors keep their own code and message.
                    onLoadFail(error.getCode(), error.getMsg());
                }
            });
        }
    }
}
