package com.briretor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.briretor.core.AppEnv;

import java.util.Calendar;

public class CommonUtil {

    /**
     * The resource of that name and type in the running app's package, which may differ from the
     * SDK's R when the SDK is merged into another app; the SDK's own id otherwise.
     */
    public static int getResId(int rId, String name, String type) {
        Context context = AppEnv.getContext();
        if (context == null) {
            return rId;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : rId;
    }

    /** The host of a URL, or null when it has none. */
    public static String getHost(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    /** True when the time is not from today; 0 (never set) counts as not today. */
    public static boolean isNewDay(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A tinted copy; the original drawable is left as it is. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable copy = drawable.mutate();
        copy.setTint(color);
        return copy;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** The decoded parameters of an encoded query string; null gives an empty Bundle. */
    public static Bundle parseQuery(String encodedQuery) {
        Bundle bundle = new Bundle();
        if (StringUtil.isEmpty(encodedQuery)) {
            return bundle;
        }
        Uri uri = Uri.parse("q://q?" + encodedQuery);
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        return bundle;
    }
}
