// Stand-in for com.fl.saas.config.utils.DeviceUtil (FL/Yd ad SDK): the switches for the device data
// the SDK may read. All are on until the app turns them off.
package com.fl.saas.config.utils;

public class DeviceUtil {
    public static boolean isCanUseIMEI = true;
    public static boolean isCanUseLocation = true;
    public static boolean isCanUseSSID = true;
    public static boolean isCanUseMac = true;
    public static boolean isCanUseAndroid = true;
    public static boolean isCanUseSensor = true;
    public static boolean isCanUseIMSI = true;
}
