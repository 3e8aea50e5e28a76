// Stand-in for io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader (DCloud uni-ad
// custom adapter API): the host checks isReady() and then calls show(activity).
package io.dcloud.api.custom.type.interstitial;

import android.app.Activity;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

public abstract class UniAdCustomInterstitialLoader extends UniAdCustomBaseLoader {
    public abstract boolean isReady();

    public abstract void show(Activity activity);
}
