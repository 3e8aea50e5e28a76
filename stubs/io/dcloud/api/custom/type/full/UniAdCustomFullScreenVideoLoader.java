// Stand-in for io.dcloud.api.custom.type.full.UniAdCustomFullScreenVideoLoader (DCloud uni-ad custom
// adapter API): the host checks isReady() and then calls show(activity).
package io.dcloud.api.custom.type.full;

import android.app.Activity;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

public abstract class UniAdCustomFullScreenVideoLoader extends UniAdCustomBaseLoader {
    public abstract boolean isReady();

    public abstract void show(Activity activity);
}
