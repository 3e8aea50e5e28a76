// Stand-in for the uni-app runtime's app hook (io.dcloud.feature.uniapp.UniAppHookProxy), written
// from its callers in this project; the real one comes with the DCloud uni-app SDK, which no Maven
// registry serves.
package io.dcloud.feature.uniapp;

import android.app.Application;

/** Created by the host app; it calls onCreate from Application.onCreate in the main process. */
public interface UniAppHookProxy {

    void onCreate(Application application);

    /** Called instead of onCreate in the app's other processes. */
    void onSubProcessCreate(Application application);
}
