// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.core;

import android.content.Context;

import com.taptap.sdk.compliance.option.TapTapComplianceOptions;

/** Keeps the options the app was initialised with; login and compliance need them. */
public class TapTapSdk {

    private static Context application;
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        init(context, sdkOptions, null);
    }

    /** complianceOptions may be null. May be called from any thread. */
    public static synchronized void init(Context context, TapTapSdkOptions sdkOptions,
                                         TapTapComplianceOptions complianceOptions) {
        if (context == null || sdkOptions == null) {
            throw new IllegalArgumentException("context and options are required");
        }
        if (sdkOptions.getClientId() == null || sdkOptions.getClientId().isEmpty()) {
            throw new IllegalArgumentException("clientId is required");
        }
        application = context.getApplicationContext();
        options = sdkOptions;
    }

    /** The options of the app that context belongs to, or null when that app has not called init. */
    public static synchronized TapTapSdkOptions getOptions(Context context) {
        return context != null && context.getApplicationContext() == application ? options : null;
    }
}
