// Stand-in for the Sigmob ad SDK's init entry (com.sigmob.windad). No network: init answers on the
// main looper, with success when both the app id and the app key are non-empty and with a failure
// message otherwise.
package com.sigmob.windad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class WindAds {
    public static void init(Context context, String appId, String appKey, OnInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                listener.onInitializationFail("appId or appKey is empty");
            } else {
                listener.onInitializationSuccess();
            }
        });
    }
}
