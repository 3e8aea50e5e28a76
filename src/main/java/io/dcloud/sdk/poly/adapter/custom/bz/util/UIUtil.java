package io.dcloud.sdk.poly.adapter.custom.bz.util;

import android.content.Context;

/**
 * Screen sizes and unit conversion for the ad sizes the loaders request. The SDK takes sizes in dp.
 */
public class UIUtil {

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 像素转dp，四舍五入
     */
    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
