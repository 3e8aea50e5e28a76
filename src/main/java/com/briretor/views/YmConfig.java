package com.briretor.views;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.briretor.YmLoadManager;
import com.briretor.activityComm.SurveyWebView;
import com.briretor.config.DebugConfig;
import com.briretor.core.AppEnv;

/**
 * The SDK's entry points for the host: init, the reader, the ad loader and the theme.
 */
public class YmConfig {
    private static final String SDK_VERSION = "1.0.0";
    private static final YmLoadManager LOAD_MANAGER = new YmLoadManager();
    private static String outUserId;

    /** Initialises the SDK with the novel app id; may be called from any thread. */
    public static void initNovel(Context context, String appId) {
        AppEnv.getInstance().init((Application) context.getApplicationContext());
        AppEnv.appId = appId;
    }

    public static YmLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** The device id (Android id) the server knows the reader's device by. */
    public static String getImei() {
        return Settings.Secure.getString(AppEnv.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The host app's user id, passed to the reader's pages. */
    public static void setOutUserId(String userId) {
        outUserId = userId;
    }

    /** Opens the reader's home. */
    public static void openReader() {
        openReader(null);
    }

    /** Opens a reader URL (from a scheme link), or the book of that id in the reader. */
    public static void openReader(String urlOrBookId) {
        String url;
        if (urlOrBookId != null && (urlOrBookId.startsWith("http://") || urlOrBookId.startsWith("https://"))) {
            url = urlOrBookId;
        } else {
            Uri.Builder uri = Uri.parse(DebugConfig.getBaseUrl() + "/reader").buildUpon()
                    .appendQueryParameter("appId", String.valueOf(AppEnv.appId));
            if (urlOrBookId != null) {
                uri.appendQueryParameter("bookId", urlOrBookId);
            }
            if (outUserId != null) {
                uri.appendQueryParameter("outUserId", outUserId);
            }
            url = uri.build().toString();
        }
        Context context = AppEnv.getContext();
        Intent intent = new Intent(context, SurveyWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("adPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getTitleBarBgColor() {
        return 0xFFFFFFFF;
    }

    public static int getTitleBarTextColor() {
        return 0xFF1A1A1A;
    }

    public static int getWebViewProgressColor() {
        return 0xFFDF4F26;
    }

    /** The host sets no custom header above the reader. */
    public static View getCustomReadHeader() {
        return null;
    }
}
