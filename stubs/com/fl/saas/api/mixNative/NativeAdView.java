// Stand-in for com.fl.saas.api.mixNative.NativeAdView (FL/Yd ad SDK): the container a native ad is
// rendered into.
package com.fl.saas.api.mixNative;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
