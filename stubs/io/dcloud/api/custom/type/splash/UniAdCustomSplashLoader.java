// Stand-in for io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader (DCloud uni-ad custom adapter
// API): the host checks isReady() and then calls show(container).
package io.dcloud.api.custom.type.splash;

import android.view.ViewGroup;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

public abstract class UniAdCustomSplashLoader extends UniAdCustomBaseLoader {
    public abstract boolean isReady();

    public abstract void show(ViewGroup container);
}
