package com.briretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.briretor.core.AppEnv;
import com.briretor.uniapp.IYmNovelModule;
import com.briretor.uniapp.YmNovelAppProxy;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.sdk.poly.adapter.yuemeng.YuemengAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the novel SDK: the uni-app app hook, the uni-ad host's Yuemeng adapter and
 * the uni-app runtime's novel module, against the stand-in server that Start runs.
 */
class NovelExample {

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        new YmNovelAppProxy().onCreate(app);
        print("YmNovelAppProxy.onCreate without YM_APPID", ShadowToast.getTextOfLatestToast());
        metaData.putString("YM_APPID", "demo-app");
        new YmNovelAppProxy().onCreate(app);
        print("YmNovelAppProxy.onCreate with YM_APPID=demo-app, SDK app id", AppEnv.appId);

        for (String appId : new String[] {"", "no-such-app", "demo-app"}) {
            YuemengAdapter adapter = new YuemengAdapter();
            adapter.init(app, new JSONObject().put("appid", appId));
            for (int i = 0; i < 100 && adapter.getEvents().isEmpty(); i++) {
                Thread.sleep(50);
            }
            print("YuemengAdapter.init appid=\"" + appId + "\"", adapter.getEvents() + ", SDK app id " + AppEnv.appId);
        }

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        IYmNovelModule module = new UniSDKInstance(page).createModule(IYmNovelModule.class);
        module.toast("hello from JS");
        print("IYmNovelModule.toast", ShadowToast.getTextOfLatestToast());
        module.showImei();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        print("IYmNovelModule.showImei", "clipboard " + clipboard.getPrimaryClip().getItemAt(0).getText()
                + ", toast " + ShadowToast.getTextOfLatestToast());
        module.setOutUserId("host-user-7");
        module.openReader("book-9");
        print("IYmNovelModule.setOutUserId, openReader(book-9) starts",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }
}
