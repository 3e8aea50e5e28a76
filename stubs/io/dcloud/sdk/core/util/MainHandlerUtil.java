// Stand-in for io.dcloud.sdk.core.util.MainHandlerUtil (DCloud ad-loader core): a Handler on the main
// Looper.
package io.dcloud.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandlerUtil {
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
