// Stand-in for com.fl.saas.api.mixNative.NativePrepareInfo (FL/Yd ad SDK): what NativeAd.prepare needs.
package com.fl.saas.api.mixNative;

import android.app.Activity;

public class NativePrepareInfo {
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
