// Stand-in for the material of an FL/Yd native ad (what com.fl.saas.api.mixNative.NativeAd.getAdMaterial
// returns; its real name is not visible to the project): the ad's media view.
package com.fl.saas.api.mixNative;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdMaterial {
    private final View mediaView;

    AdMaterial(Context context) {
        mediaView = new FrameLayout(context);
    }

    public View getAdMediaView() {
        return mediaView;
    }
}
