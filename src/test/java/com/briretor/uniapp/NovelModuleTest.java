/*
 * Robolectric tests for the host-app hook and the JS-facing module: YmNovelAppProxy.onCreate must
 * copy the YM_APPID manifest meta-data into the static AppEnv, or show a toast when the key is
 * absent. A module built through UniSDKInstance must toast text, copy the Android ID to the
 * clipboard, and start SurveyWebView with a URL that carries the book, user and app ids. setAppId
 * rewrites the package meta-data before each onCreate, so every test controls what the hook reads.
 */
package com.briretor.uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.briretor.activityComm.SurveyWebView;
import com.briretor.core.AppEnv;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NovelModuleTest {

    /**
     * Replaces the whole meta-data bundle instead of adding to it, so a null appId leaves no
     * YM_APPID key at all. The tests rely on onCreate reading its meta-data from this package
     * info.
     */
    private static void setAppId(Application app, String appId) {
        Bundle metaData = new Bundle();
        if (appId != null) {
            metaData.putString("YM_APPID", appId);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void appHookInitialisesTheSdkWithTheManifestAppId() {
        Application app = RuntimeEnvironment.getApplication();
        // AppEnv.appId is static, so it is cleared first; the assertion below can then pass only
        // if this onCreate call set it.
        AppEnv.appId = null;
        setAppId(app, "demo-app");
        new YmNovelAppProxy().onCreate(app);
        assertEquals("demo-app", AppEnv.appId);
        assertEquals(app, AppEnv.getContext());
    }

    @Test
    public void appHookWithoutAppIdShowsTheToast() {
        Application app = RuntimeEnvironment.getApplication();
        AppEnv.appId = null;
        // With the key missing and the static cleared, assertNull shows onCreate leaves the id
        // unset rather than storing a default.
        setAppId(app, null);
        new YmNovelAppProxy().onCreate(app);
        assertNull(AppEnv.appId);
        // Compares the exact message text, so any change to the toast wording must be made here
        // too.
        assertEquals("没有正确配置示例书城APPID，请检查", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moduleToastsCopiesTheDeviceIdAndPassesTheUserIdToTheReader() {
        Application app = RuntimeEnvironment.getApplication();
        setAppId(app, "demo-app");
        new YmNovelAppProxy().onCreate(app);
        // showImei copies this secure setting, so it is written after init but before the call.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The module is bound to a real activity, so its clipboard access and activity start go
        // through an actual context.
        IYmNovelModule module = new UniSDKInstance(page).createModule(IYmNovelModule.class);

        module.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        module.showImei();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("device-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("IMEI(device-42)已复制到剪贴版", ShadowToast.getTextOfLatestToast());

        // The user id must be set before openReader, because the URL is built when the reader
        // opens.
        module.setOutUserId("host-user-7");
        module.openReader("book-9");
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(SurveyWebView.class.getName(), reader.getComponent().getClassName());
        String url = reader.getStringExtra("url");
        // Checks only that each parameter is present, so parameter order and any extra parameters
        // may change freely; the URL is the failure message.
        assertTrue(url, url.contains("bookId=book-9") && url.contains("outUserId=host-user-7") && url.contains("appId=demo-app"));
    }
}
