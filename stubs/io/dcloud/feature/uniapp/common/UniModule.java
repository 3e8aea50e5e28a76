// Stand-in for the uni-app runtime's module base (io.dcloud.feature.uniapp.common.UniModule),
// written from its callers in this project; the real one comes with the DCloud uni-app SDK, which
// no Maven registry serves.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** Base of a uni-app module. Create one with UniSDKInstance.createModule, which sets both fields. */
public class UniModule {

    /** The page this module belongs to. */
    public UniSDKInstance mUniSDKInstance;

    /** The same page under its other name. */
    public UniSDKInstance mWXSDKInstance;

    /** The host forwards the page Activity's results here; a plain module has nothing to do. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
