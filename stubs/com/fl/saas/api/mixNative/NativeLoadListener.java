// Stand-in for com.fl.saas.api.mixNative.NativeLoadListener (FL/Yd ad SDK): a native request's answer.
package com.fl.saas.api.mixNative;

import com.fl.saas.config.exception.YdError;

public interface NativeLoadListener {
    void onNativeAdLoaded(NativeAd ad);

    void onAdFailed(YdError error);
}
