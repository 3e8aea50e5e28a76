// Stand-in for com.fl.saas.config.utils.OaidUtils (FL/Yd ad SDK): whether the SDK may read the OAID.
package com.fl.saas.config.utils;

public class OaidUtils {
    private static boolean canUseOAID = true;

    public static void setIsCanUseOAID(boolean canUse) {
        canUseOAID = canUse;
    }
}
