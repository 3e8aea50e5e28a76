// Stand-in for com.beizi.fusion.BeiZis (BeiZi ad SDK): SDK init and switches. It keeps what it is
// given so a caller can read it back; nothing is sent anywhere.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    private static String appId;
    private static BeiZiCustomController customController;
    private static boolean supportPersonalized = true;

    public static String getSdkVersion() {
        return "0.0.0-stand-in";
    }

    /** The SDK asks the controller before it reads any device data. */
    public static void init(Context context, String appId, BeiZiCustomController controller) {
        BeiZis.appId = appId;
        customController = controller;
    }

    public static void setSupportPersonalized(boolean support) {
        supportPersonalized = support;
    }

    public static String getAppId() {
        return appId;
    }

    public static BeiZiCustomController getCustomController() {
        return customController;
    }

    public static boolean isSupportPersonalized() {
        return supportPersonalized;
    }
}
